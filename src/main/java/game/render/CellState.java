/*
 * Holds one material id, heat byte and flag byte for a cell. Its constructor and all its accessors
 * are private, so only code inside the class can create, read or change one.
 */
package game.render;

public final class CellState
{
    private short material;
    private byte heat;
    private byte flags;

    private CellState(short material, byte heat, byte flags)
    {
        this.material = material;
        this.heat = heat;
        this.flags = flags;
    }

    private short getMaterial()
    {
        return material;
    }

    private void setMaterial(short material)
    {
        this.material = material;
    }

    private byte getHeat()
    {
        return heat;
    }

    private void setHeat(byte heat)
    {
        this.heat = heat;
    }

    private byte flags()
    {
        return flags;
    }

    private void setFlags(byte flags)
    {
        this.flags = flags;
    }
}
