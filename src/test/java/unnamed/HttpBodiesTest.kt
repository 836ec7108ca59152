/*
 * Exercises the HTTP body helpers against in-memory okio buffers and pipes, so no network is
 * touched. The helpers covered are a length-limited source, a duplex stream handle over a shared
 * socket, a content-length-checked stream sink, a response body that writes to a sink or a file,
 * and a proxy selector. In the duplex test two pipes stand in for the socket: one carries what the
 * handle writes and the other what the peer sends back.
 */
package unnamed

import java.io.IOException
import java.net.ProtocolException
import java.net.Proxy
import java.net.URI
import java.nio.file.Files
import okio.Buffer
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import okio.Pipe
import okio.Sink
import okio.Source
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class HttpBodiesTest {
    @Test
    fun lengthLimitedSourceCapsExactReadsAndTrimsOvershoot() {
        // With exact = true, 13 bytes are available for a limit of 10, and reading to exhaustion
        // yields only the first 10. The extra 3 bytes stay unread in the backing buffer.
        val exact = LengthLimitedSource(Buffer().writeUtf8("0123456789abc"), 10, exact = true).buffer()
        assertEquals("0123456789", exact.readUtf8())

        val sink = Buffer().writeUtf8(">")
        // With exact = false, the same 3-byte overshoot is an error instead of being silently
        // trimmed.
        val loose = LengthLimitedSource(Buffer().writeUtf8("0123456789abc"), 10, exact = false)
        try {
            // A single read of up to 8192 bytes sees all 13 bytes, and the message reports the
            // expected count against the actual one.
            loose.read(sink, 8192)
            fail()
        } catch (e: IOException) {
            assertEquals("expected 10 bytes but got 13", e.message)
        }
        // The leading marker survives, and the 10 allowed bytes were appended before the exception
        // was thrown, so a failed read is not all-or-nothing.
        assertEquals(">0123456789", sink.readUtf8())
    }

    @Test(expected = IOException::class)
    fun lengthLimitedSourceRejectsShortSource() {
        // Only 5 of the 10 promised bytes exist, so an exact source fails at end of input instead
        // of returning a short body.
        LengthLimitedSource(Buffer().writeUtf8("01234"), 10, exact = true).buffer().readUtf8()
    }

    @Test
    fun duplexHandleCarriesBothDirectionsAndClosesSocketLast() {
        // toPeer receives what the handle writes and fromPeer feeds what the handle reads. 64-byte
        // pipes are ample for the four-byte messages used here.
        val toPeer = Pipe(64)
        val fromPeer = Pipe(64)
        var cancelled = false
        // Only the codec-level cancel is recorded, because the test checks that handle.cancel
        // reaches the codec; the socket's own cancel is left empty.
        val exchange = StreamExchange(object : StreamCodec {
            override fun socket() = object : DuplexSocket {
                override fun source(): Source = fromPeer.source
                override fun sink(): Sink = toPeer.sink
                override fun cancel() {}
            }
            override fun cancel() { cancelled = true }
        })
        val handle = DuplexStreamHandle(exchange)
        handle.sink().buffer().writeUtf8("ping").flush()
        assertEquals("ping", toPeer.source.buffer().readUtf8(4))
        fromPeer.sink.write(Buffer().writeUtf8("pong"), 4)
        assertEquals("pong", handle.source().buffer().readUtf8(4))

        // Closing the write side marks the request done but must leave the shared socket open for
        // the read side. The following write to toPeer passing shows the pipe sink is still open.
        handle.sink().close()
        assertTrue(exchange.requestDone)
        toPeer.sink.write(Buffer().writeUtf8("x"), 1) // the shared socket stays open for the source
        // Once both sides are done, closing the read side marks the response done and closes the
        // socket last, which closes toPeer's sink. The okio Pipe then rejects further writes with
        // IllegalStateException.
        handle.source().close()
        assertTrue(exchange.responseDone)
        try {
            toPeer.sink.write(Buffer().writeUtf8("x"), 1)
            fail()
        } catch (expected: IllegalStateException) {
        }
        handle.cancel()
        assertTrue(cancelled)
    }

    @Test(expected = ProtocolException::class)
    fun streamSinkRejectsMoreThanContentLength() {
        val exchange = StreamExchange(object : StreamCodec {
            // socket() throws a different exception, so the expected ProtocolException can only
            // come from the sink's own length check.
            override fun socket(): DuplexSocket = throw UnsupportedOperationException()
            override fun cancel() {}
        })
        // With a limit of 2 bytes, a 4-byte write is refused with ProtocolException instead of
        // being truncated.
        exchange.StreamSink(Buffer(), 2, false).write(Buffer().writeUtf8("four"), 4)
    }

    @Test
    fun responseBodyWritesToSinkAndFile() {
        val sink = Buffer()
        SourceResponseBody(Buffer().writeUtf8("body")).writeTo(sink)
        assertEquals("body", sink.readUtf8())

        val path = Files.createTempFile("body", ".txt").toOkioPath()
        // The file starts out longer than the new body, so the read-back only matches if writeTo
        // replaces the whole content rather than overwriting its start.
        FileSystem.SYSTEM.write(path) { writeUtf8("older and longer") }
        SourceResponseBody(Buffer().writeUtf8("new")).writeTo(FileSystem.SYSTEM, path)
        assertEquals("new", FileSystem.SYSTEM.read(path) { readUtf8() })
    }

    @Test
    fun noProxySelectorConnectsDirectlyAndRejectsNullUri() {
        // Any URI maps to a single direct connection.
        assertEquals(listOf(Proxy.NO_PROXY), NoProxySelector.select(URI("https://example.test/")))
        try {
            // A null URI is refused with IllegalArgumentException carrying a non-empty message.
            NoProxySelector.select(null)
            fail()
        } catch (e: IllegalArgumentException) {
            assertFalse(e.message.isNullOrEmpty())
        }
    }
}
