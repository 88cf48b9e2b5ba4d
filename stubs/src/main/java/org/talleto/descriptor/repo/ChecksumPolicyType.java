/* Stand-in for the host: remote checksum policies. */
package org.talleto.descriptor.repo;

public enum ChecksumPolicyType {
    GEN_IF_ABSENT, FAIL, IGNORE_AND_GEN, PASS_THRU
}
