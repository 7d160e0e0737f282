/*
 * Declares an empty listener type with no methods.
 */
package cn.dradaria.databackup.newsolution.engine;

public interface IBackupClientConnectedListener {
}
