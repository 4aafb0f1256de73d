// Stand-in for media3's ParsableByteArray, a byte array read from a position up to a limit:
// big-endian reads, skips and resets.
package common;

public final class ByteScanner {
    public byte[] data;
    private int position;
    private int limit;

    public ByteScanner() {
        this.data = new byte[0];
    }

    public ByteScanner(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    /** Resets the limit to size, at position 0, growing the array if it is too small. */
    public void resetSize(int size) {
        if (data.length < size) {
            data = new byte[size];
        }
        limit = size;
        position = 0;
    }

    /** Reads data from position 0 up to limit. */
    public void resetData(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int getLimit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public void readBytes(byte[] target, int offset, int length) {
        // Throws when reading past the limit; media3's ParsableByteArray checks only the array's
        // own bounds here, through System.arraycopy.
        if (length > bytesLeft()) {
            throw new IndexOutOfBoundsException("reading " + length + " of " + bytesLeft() + " bytes left");
        }
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        // Throws once position reaches the limit, unlike media3's ParsableByteArray, which reads
        // on past the limit without a check.
        if (position >= limit) {
            throw new IndexOutOfBoundsException("no byte left at " + position);
        }
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        int high = readUnsignedByte();
        return (high << 8) | readUnsignedByte();
    }
}
