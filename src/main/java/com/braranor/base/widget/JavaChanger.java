/*
 * Holds only a private static int array of 766 zero-filled entries.
 */
package com.braranor.base.widget;

public class JavaChanger {

	private static int lookupTable[] = new int[766];

}
