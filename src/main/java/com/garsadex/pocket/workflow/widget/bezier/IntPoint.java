/*
 * An immutable integer point whose text form and value-based equality serve for printing and
 * comparing rounded coordinates.
 */
package com.garsadex.pocket.workflow.widget.bezier;

class IntPoint {
    final Integer x;
    final Integer y;

    public IntPoint(TimedPoint point) {
        // Math.round rounds half up, e.g. 2.5 becomes 3.
        x = Math.round(point.x);
        y = Math.round(point.y);
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String format() {
        StringBuilder sb = new StringBuilder();

        sb.append(x);

        // a negative y is separated by its own minus sign
        if (y >= 0) {
            sb.append(" ");
        }

        sb.append(y);

        return sb.toString();
    }

    public String differenceString(IntPoint point) {
        // Subtracts component-wise, e.g. (5, 7) minus (2, 9) gives "3-2".
        return new IntPoint(x - point.x, y - point.y).toString();
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntPoint point = (IntPoint) o;

        return x.equals(point.x) && y.equals(point.y);
    }

    @Override
    public int hashCode() {
        int result = x.hashCode();
        result = 31 * result + y.hashCode();
        return result;
    }
}
