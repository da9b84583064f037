/*
 * A rectangular area tied to a side and a type, which hits tests against a point. The constructor
 * finds its paired type and subtype in two parallel table pairs. A match in the A tables maps to
 * the same index in the B tables, and a match in the B tables maps back, so type 1 subtype 2 pairs
 * with type 4 subtype 0. With no match, mappedType and mappedSubtype stay 0.
 */
package unnamed;

public final class Hotspot {
    private int left;
    private int top;
    private int width;
    private int height;
    public byte side;
    public int type;
    public int subtype;

    // 配对的类型与子类型
    public int mappedType;
    public int mappedSubtype;

    public boolean active;

    private static final int[] typeTableA = new int[] { 1, 2, 1, 1, 4, 1 };
    private static final int[] subTableA = new int[] { 0, 1, 1, 2, 1, 3 };
    private static final int[] typeTableB = new int[] { 2, 5, 3, 4, 6, 8 };
    private static final int[] subTableB = new int[] { 0, 0, 0, 0, 0, 0 };

    public Hotspot(int left, int top, int width, int height, byte side, int type, int subtype) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.side = side;
        this.type = type;
        this.subtype = subtype;
        this.active = true;

        for (int i = 0; i < 6; i++) {
            if (typeTableA[i] == type && subTableA[i] == subtype) {
                this.mappedType = typeTableB[i];
                this.mappedSubtype = subTableB[i];
                return;
            }
            if (typeTableB[i] == type && subTableB[i] == subtype) {
                this.mappedType = typeTableA[i];
                this.mappedSubtype = subTableA[i];
                return;
            }
        }
    }

    /**
     * Hits only when type and side match and the point lies in the half-open box: left and top
     * edges count, right and bottom edges do not.
     */
    public final boolean hits(int x, int y, byte side, int type) {
        if (type == this.type
                && x >= this.left && x < this.left + this.width
                && y >= this.top && y < this.top + this.height
                && side == this.side) {
            return true;
        }
        return false;
    }

    public final int centerX() {
        return this.left + this.width / 2;
    }

    public final int centerY() {
        return this.top + this.height / 2;
    }
}
