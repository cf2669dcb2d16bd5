/*
 * Writes bytes in sequence into a caller-supplied array, returning itself for chaining.
 */
package app.save;

public class ByteWriter
{
	public byte[] buffer;
	public int position;
	
	public ByteWriter(byte[] b)
	{
		buffer = b;
		position = 0;
	}
	
	public ByteWriter writeByte(int b)
	{
		buffer[position++] = (byte) b;
		return this;
	}
}
