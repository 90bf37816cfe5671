/*
 * Holds fixed player settings: WBVideoPlayer's initialize reads the public key, and
 * getConfiguration serializes the class into the player's configuration JSON.
 */
package com.vallatia.whitebeam.cordova;

/**
 * This holds the global configuration options for the video player
 */
public class WBVideoPlayerConfig {

    public static final boolean VERIFY_SIGNATURES = false;

    /**
     * Matches the tag literal in WBVideoPlayer.initialize, which registers SIGNATURE_PUBLIC_KEY
     * under it.
     */
    public static final String SIGNATURE_PUBLIC_TAG = "com.vallatia.whitebeam.verify";

    // Public key used for signature verification
    public static final String SIGNATURE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8MlqmsDetJTqKX7CpbFhx8HZhC9afbjHWDF34mztSPqjvQulzHH3r/ZqvBMQH+D2dNuFzfcR7aGqBfBTLjl7UF9X7cxB7degKZF6bMaTBMloyyNCsw7h68XFYGj0bQW4ij8wFLZQUWUwWVs3ytr4q7Nb0d5SCP8krsAon0O7GIUQEjg/6p/jpriMzOp8K7k/zxo8LPgaHaXR3WED/A8et+fdR926S751nh3Eh6eEoVocLE8LHeqbj8nokqOntiAmi6hwlVdcvZpJ/AG5So+0FaAZIUbvuvoyEGni6rvTRnSsFXSI0ub4zLWQLFrwYOzX9xqXMPO026kv935gNMix5wIDAQAB";

    public static final String EXTERNAL_API_VERSION = "v5.3";

    public static final boolean DISABLE_ROOTED_PLAYBACK = true;

}
