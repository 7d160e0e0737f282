/*
 * Declares a type that has no fields or methods and carries no data.
 */
package com.braranor.weshare.cpnew.cmd;

public class CpApInfo {

}
