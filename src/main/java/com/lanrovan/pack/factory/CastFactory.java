package com.lanrovan.pack.factory;

/**
 * The Cast of a data type ("dt" header): "p" msgpack-lite, "j" JSON.
 */
public class CastFactory {
    private static final Cast PACK = new MsgpackLiteCast();
    private static final Cast JSON = new JsonCast();

    private CastFactory() {
    }

    /** The Cast of dt; msgpack-lite when dt names none. */
    public static Cast getCast(String dt) {
        Cast cast = getCastHasNull(dt);
        return cast == null ? PACK : cast;
    }

    /** The Cast of dt, or null when dt names none. */
    public static Cast getCastHasNull(String dt) {
        if ("p".equals(dt)) {
            return PACK;
        }
        if ("j".equals(dt)) {
            return JSON;
        }
        return null;
    }
}
