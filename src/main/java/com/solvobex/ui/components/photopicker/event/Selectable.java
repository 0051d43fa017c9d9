/*
 * Contract for tracking which Photo items are selected: toggle one, clear all, query one, and
 * count them.
 */
package com.solvobex.ui.components.photopicker.event;

import com.solvobex.ui.components.photopicker.entity.Photo;

public interface Selectable {
    void toggleSelection(Photo imgPath);

    void clearSelection();

    boolean isSelected(Photo imgPath);

    int getSelectedItemCount();
}
