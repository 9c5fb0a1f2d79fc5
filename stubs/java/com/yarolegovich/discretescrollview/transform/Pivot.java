// Stand-in for the item pivot choice of the centre-snapping list's transformer.
package com.yarolegovich.discretescrollview.transform;

public class Pivot {
    public enum X { CENTER }

    public enum Y { CENTER }
}
