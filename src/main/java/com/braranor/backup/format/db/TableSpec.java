/*
 * Holds a table's name, URI string and column list; the list reference is kept as given.
 */
package com.braranor.backup.format.db;

import java.util.ArrayList;

class TableSpec {
  public String name;
  public String uri;
  public ArrayList<String> columns;
  
  public TableSpec(String name, String uri, ArrayList<String> columns) {
    this.name = name;
    this.uri = uri;
    this.columns = columns;
  }
}
