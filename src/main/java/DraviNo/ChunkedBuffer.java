/*
 * Queues bytes in first-in, first-out order. write copies each block into its own chunk at the
 * tail, and read drains from the head across chunks. The available count goes up on each write and
 * down by what each read returns.
 */
package DraviNo;

class ChunkedBuffer {

    private ObjectLinkedList chunks = new ObjectLinkedList();
    private int available = 0;
    private ByteArrayBuilder scratch = new ByteArrayBuilder();

    public int size() {
        return available;
    }

    /**
     * Reads at most len bytes; with fewer available it returns only those. With chunks of 3 and 5
     * bytes, read(4) takes all 3 of the first, drops that chunk, then takes 1 from the second,
     * whose offset becomes 1, and available goes from 8 to 4.
     */
    public byte[] read(int len) {
        int remain = len;
        scratch.reset();
        ObjectLinkedList.Node node = chunks.first();
        while (remain > 0 && node != null) {
            Chunk chunk = (Chunk) node.value;
            int copy = Math.min(chunk.data.length - chunk.offset, remain);
            scratch.append(chunk.data, chunk.offset, chunk.offset + copy);
            chunk.offset += copy;
            remain -= copy;
            // A chunk left with bytes can only mean remain reached zero, so the loop ends there.
            if (chunk.offset == chunk.data.length) {
                ObjectLinkedList.Node tmp = node;
                node = node.next;
                chunks.remove(tmp);
            } else {
                break;
            }
        }
        available -= scratch.size();
        // When the builder's array is exactly len long it is returned itself; otherwise a trimmed
        // array is returned.
        if (scratch.getBuffer().length == len) {
            return scratch.getBuffer();
        } else {
            return scratch.toByteArray();
        }
    }

    public void write(byte[] data, int offset, int len) {
        Chunk entry = new Chunk();
        entry.data = new byte[len];
        System.arraycopy(data, offset, entry.data, 0, len);
        chunks.add(entry);
        available += len;
    }

    class Chunk {

        public byte[] data;
        public int offset;
    }
}
