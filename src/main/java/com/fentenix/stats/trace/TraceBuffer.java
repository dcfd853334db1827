/*
 * Collects serialized events in a concurrent queue with a running char count, and copies them into
 * a Writer through a fixed char array.
 */
package com.fentenix.stats.trace;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class TraceBuffer implements Iterable {
    private ConcurrentLinkedQueue entries = null;
    private AtomicInteger sizeCounter = null;

    public TraceBuffer() {
        entries = new ConcurrentLinkedQueue();
        sizeCounter = new AtomicInteger(0);
    }

    /**
     * Returns the new total, counted in chars rather than bytes.
     */
    public final int append(String string) {
        int length = string.length();
        entries.add(string);
        return sizeCounter.addAndGet(length);
    }

    /**
     * Entries are written back to back with no separator. Example with a 200-char array and
     * entries of 150 and 120 chars: the first entry fills 150 slots, and the second fills the
     * other 50 and triggers a 200-char write. The last 70 chars of the second entry are written
     * after the loop. Nothing is written if the writer or the array is null or empty; write errors
     * are printed and swallowed.
     */
    public final void writeTo(Writer writer, char[] buffer) throws IOException {
        if (writer == null) {
            return;
        }
        if (buffer == null) {
            return;
        }
        int nbytes = buffer.length;
        if (nbytes == 0) {
            return;
        }
        int lspace = nbytes;
        int wspace = 0;
        int lstr, wstr;
        String str;
        try {
            for (Iterator iter = iterator(); iter.hasNext();) {
                str = (String) iter.next();

                int offset = 0;
                lstr = str.length();

                // copy the string in chunks, writing out whenever the buffer is full
                while (lstr > 0) {
                    wstr = lstr;
                    if (lspace <= lstr) {
                        wstr = lspace;
                    }
                    str.getChars(offset, offset + wstr, buffer, wspace);
                    lspace -= wstr;
                    wspace += wstr;
                    lstr -= wstr;
                    offset += wstr;
                    if (lspace == 0) {
                        writer.write(buffer, 0, nbytes);
                        wspace = 0;
                        lspace = nbytes;
                    }
                }
            }
            if (wspace > 0) {
                writer.write(buffer, 0, wspace);
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int size() {
        return sizeCounter.get();
    }

    /**
     * This also removes entries appended after writeTo; FileTracer avoids that by swapping buffers
     * under its lock before writing.
     */
    public final void clear() {
        entries.clear();
        sizeCounter.set(0);
    }

    @Override
    public final Iterator iterator() {
        return entries.iterator();
    }
}
