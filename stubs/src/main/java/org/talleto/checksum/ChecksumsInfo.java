/* Stand-in for the host: the checksums of a resource. */
package org.talleto.checksum;

public class ChecksumsInfo {
}
