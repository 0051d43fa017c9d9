package com.solvobex.ui.components.adapter.recycleview.wrapper;

/**
 * Place of a load-more wrapper for the rank and relation lists. The code only declares fields of
 * this type and never creates one, so it has no members yet.
 */
public class LoadMoreWrapper {
}
