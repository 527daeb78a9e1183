/*
 * A list of cells. The sized constructor fills it with nulls so that positions 0 to size-1 can be
 * set directly.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import java.util.ArrayList;
import java.util.Collection;

public class Row extends ArrayList<Cell>
{
	public Row() { super(); }
	public Row(int size) 
	{ 
		super(size);
		for (int i = 0; i < size; i++) add(null);
	}
	public Row(Collection<Cell> c) { super(c); }
}
