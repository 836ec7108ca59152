package unnamed

import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlin.math.ceil
import kotlin.math.min

/**
 * Base writer providing chunked string writing.
 */
open class ChunkedStringWriter : FileHelpers() {

    companion object {

        private const val MAX_CHARS_PER_CHUNK = 8 * 1024

        /**
         * Encodes [s] in chunks so that long strings don't need one huge byte array.
         */
        @JvmStatic
        fun writeString(
            out: FileOutputStream,
            s: String,
            charset: Charset
        ) {
            // Strings shorter than two chunks are encoded in one call; only longer ones stream
            // through the encoder below.
            if (s.length < 2 * MAX_CHARS_PER_CHUNK) {
                val bytes = s.toByteArray(charset)
                out.write(bytes)
                return
            }

            // REPLACE makes unencodable input become a substitute, as toByteArray does, instead of
            // throwing.
            val encoder = charset.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)

            val cin = CharBuffer.allocate(MAX_CHARS_PER_CHUNK)
            val maxBytesPerChar = ceil(encoder.maxBytesPerChar()).toInt()
            // Sized for the worst case, so one chunk's output always fits: e.g. UTF-8 gives 3
            // bytes per char, 8192 * 3 = 24576.
            val bin = ByteBuffer.allocate(MAX_CHARS_PER_CHUNK * maxBytesPerChar)

            var leftOverChars = 0
            var startChar = 0
            while (startChar < s.length) {
                // Leaves room for a carried-over character, so cin never exceeds
                // MAX_CHARS_PER_CHUNK.
                val chunkLen = min(
                    MAX_CHARS_PER_CHUNK - leftOverChars,
                    s.length - startChar
                )

                s.toCharArray(cin.array(), leftOverChars, startChar, startChar + chunkLen)
                cin.limit(leftOverChars + chunkLen)
                startChar += chunkLen

                // encode() consumes as much of the input as it can; an unconsumed
                // character is moved to the front of cin for the next chunk
                check(
                    encoder.encode(cin, bin, startChar == s.length).isUnderflow
                )
                out.write(bin.array(), 0, bin.position())

                // Only a character the encoder can't finish yet, such as a high surrogate waiting
                // for its pair, stays here.
                if (cin.position() != cin.limit()) {
                    cin.put(0, cin.get())
                    leftOverChars = 1
                } else {
                    leftOverChars = 0
                }

                // The carried character at index 0 survives clear(); the next copy starts after
                // it.
                cin.clear()
                bin.clear()
            }
            // A stateful charset writes its closing bytes (e.g. the shift back to ASCII) on flush.
            check(encoder.flush(bin).isUnderflow)
            out.write(bin.array(), 0, bin.position())
        }
    }
}
