/*
 * Lets one list hold both headers and entries; isSection tells them apart.
 */
package com.talbevel.teevee.item;

public interface Item {
    public boolean isSection();
}
