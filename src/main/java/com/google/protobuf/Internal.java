/*
 * Static helpers for protobuf message code: hashes for longs, booleans and byte ranges, UTF-8
 * decoding, null checks and message merging, plus interfaces for primitive-element lists that can
 * be frozen or copied and for looking up or validating enum numbers.
 */
package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class Internal {
    public static final byte[] EMPTY_BYTE_ARRAY;

    static final Charset UTF_8 = Charset.forName("UTF-8");

    public interface BooleanList extends ProtobufList<Boolean> {
    }

    public interface DoubleList extends ProtobufList<Double> {
    }

    public interface EnumLite {
        int getNumber();
    }

    public interface FloatList extends ProtobufList<Float> {
    }

    public interface IntList extends ProtobufList<Integer> {
    }

    public interface LongList extends ProtobufList<Long> {
    }

    public interface ProtobufList<E> extends List<E>, RandomAccess {
        void makeImmutable();

        ProtobufList<E> mutableCopyWithCapacity(int i);

        boolean isModifiable();
    }

    public interface EnumLiteMap<T extends EnumLite> {
        T findValueByNumber(int i);
    }

    public interface EnumVerifier {
        boolean isInRange(int i);
    }

    static {
        Charset.forName("ISO-8859-1");
        byte[] empty = new byte[0];
        EMPTY_BYTE_ARRAY = empty;
        ByteBuffer.wrap(empty);
        i_2.h(empty);
    }

    public static int hashLong(long n) {
        // XORs the high 32 bits into the low 32, giving the same result as Long.hashCode.
        return (int) (n ^ (n >>> 32));
    }

    public static int hashBoolean(boolean b) {
        // Uses the same constants as Boolean.hashCode.
        return b ? 1231 : 1237;
    }

    public static boolean isValidUtf8(byte[] byteString) {
        return q1.m(byteString);
    }

    static int partialHash(int h, byte[] buf, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Bytes are signed, so values above 127 add negative amounts.
            h = (h * 31) + buf[i];
        }
        return h;
    }

    public static int hashBytes(byte[] bytes) {
        return hashCodeNonZero(bytes, 0, bytes.length);
    }

    static Object mergeFrom(Object message, Object other) {
        p0.a builder = ((p0) message).b();
        builder.e1((p0) other);
        return builder.m1();
    }

    public static String toStringUtf8(byte[] bytes) {
        // Malformed sequences become replacement characters rather than throwing.
        return new String(bytes, UTF_8);
    }

    /**
     * Returns its argument so the check can sit inside an assignment.
     */
    static <T> T checkNotNull(T obj, String message) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(message);
    }

    static <T> T checkNotNull(T obj) {
        if (obj != null) {
            return obj;
        }
        throw null;
    }

    static int hashCodeNonZero(byte[] bytes, int offset, int length) {
        // Seeds the hash with the length: {1, 2} gives 2, then 63, then 1955; an empty array gives
        // 0, which is returned as 1 so the result is never zero.
        int h = partialHash(length, bytes, offset, length);
        if (h != 0) {
            return h;
        }
        return 1;
    }
}
