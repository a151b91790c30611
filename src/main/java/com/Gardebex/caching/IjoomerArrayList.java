package com.Gardebex.caching;

import java.util.ArrayList;

/**
 * The Class IjoomerArrayList.
 * ArrayList to store tables and retriving table by table_name.
 */
public class IjoomerArrayList extends ArrayList {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#get(int)
	 */
	public IjoomerTable get(int location) {

		// A stored element that is not an IjoomerTable makes this cast throw ClassCastException.
		return (IjoomerTable) super.get(location);

	}

	/**
	 * Gets the element by table_name taken as arguement.
	 * 
	 * @param tblName
	 *            the tbl name
	 * @return the matching table, or null if none has that name
	 */
	public IjoomerTable get(String tblName) {

		IjoomerTable rTmp = null;

		int size = this.size();

		for (int i = 0; i < size; i++) {
			// The first table whose name equals tblName wins. A null tblName matches none, so the
			// method returns null.
			if (((IjoomerTable) super.get(i)).getTableName().equals(tblName)) {
				rTmp = (IjoomerTable) super.get(i);
				break;
			}
		}

		return rTmp;

	}

}
