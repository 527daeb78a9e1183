/*
 * Implemented by sheets that can rename an account from one name to another.
 */
package com.briratra.pro.model.data.xlsx.sheet;

public interface SheetWithAccount {

    void renameAccount(String oldName, String newName);
}
