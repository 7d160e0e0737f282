/*
 * Class in the codec package that declares no members.
 */
package com.braranor.backup.cloudbackup.codec;

public class Zip {
}
