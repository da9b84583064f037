package unnamed;

public final class Facing {
    /**
     * -1 means no direction set.
     */
    public byte facing = -1;

    /**
     * Key codes not listed leave the facing unchanged.
     */
    public final void setFromKey(int n) {
        switch(n) {
        case 1: this.facing = 0; break;
        case 2: this.facing = 3; break;
        case 5: this.facing = 1; break;
        case 6: this.facing = 2; break;
        case 8: this.facing = 5; break;
        }
    }

    public final void reset() {
        this.facing = -1;
    }
}
