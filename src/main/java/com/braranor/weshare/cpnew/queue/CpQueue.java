/*
 * A first-in, first-out queue of untyped objects backed by a LinkedList: offer appends at the
 * tail, and poll and peek read the head and return null when it is empty. poll, offer, peek and
 * isEmpty synchronize on the instance.
 */
package com.braranor.weshare.cpnew.queue;

import java.util.LinkedList;
import java.util.List;

public class CpQueue {
  private LinkedList items = new LinkedList();

  public synchronized Object poll() {
      if (!items.isEmpty()){
          return  items.removeFirst();
      }

      return null;
  }

  public synchronized void offer(Object ob) {
    items.addLast(ob);
  }

  /**
   * Returns the backing list itself rather than a copy, or null when it has no items.
   */
  public List getItems(){
      if (!items.isEmpty()){
          return items;
      }

      return null;
  }

  public synchronized Object peek() {
    if (items.size() == 0) {
      return null;
    }
    return items.getFirst();
  }

  public synchronized boolean isEmpty() {
    return items.isEmpty();
  }

  public  int size(){
      return items.size();
  }

}
