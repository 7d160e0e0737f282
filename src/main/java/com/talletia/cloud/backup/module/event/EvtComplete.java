/*
 * Declares an empty event class with no fields or methods.
 */
package com.talletia.cloud.backup.module.event;

public class EvtComplete {
}
