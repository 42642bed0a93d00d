package Games.BackGammon;

final class MoveList
{
	// every move is stored as two bytes:
	// moveListBuffer[n*2] holds 'from'
	// moveListBuffer[n*2 + 1] holds 'to'
	private byte[] moveListBuffer = new byte[8]; // room for 4 moves
	private byte byteCount;
	// constructor
	public MoveList(BackGammon backGammon)
	{
	} // MoveList()

	// move list methods
	public final void add(byte from, byte to)
	{
		{
			// Only four moves fit until reset(); a fifth add() throws
			// ArrayIndexOutOfBoundsException.
			moveListBuffer[byteCount++] = from;
			moveListBuffer[byteCount++] = to;
		}

	} // add()

	public final byte[] getData()
	{
		// This is the live buffer; only the first getCount() * 2 bytes are current.
		return moveListBuffer;
	} // getData()

	public final void reset()
	{
		byteCount = 0;
	} // reset()

	// the byte count holds two bytes per move
	public final byte getCount()
	{
		return (byte) (byteCount >> 1);
	} // getCount()

} // MoveList
