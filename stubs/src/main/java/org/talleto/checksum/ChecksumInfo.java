/* Stand-in for the host: one checksum of a resource. */
package org.talleto.checksum;

public class ChecksumInfo {
}
