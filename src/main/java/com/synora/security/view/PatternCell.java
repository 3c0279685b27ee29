package com.synora.security.view;

/**
 * One dot of the 3x3 pattern: x is the column, y the row (0..2).
 */
public class PatternCell {

    final int x;

    final int y;

    public PatternCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatternCell && ((PatternCell) o).x == x && ((PatternCell) o).y == y;
    }

    @Override
    public int hashCode() {
        return y * 3 + x;
    }
}
