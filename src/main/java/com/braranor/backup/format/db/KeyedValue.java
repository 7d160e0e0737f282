/*
 * Plain holder grouping a string key, its value and a boxed Integer order.
 */
package com.braranor.backup.format.db;

class KeyedValue {
  String key;
  String value;
  Integer order;

  public KeyedValue(String key, String value, Integer order) {
    this.key = key;
    this.value = value;
    this.order = order;
  }
}
