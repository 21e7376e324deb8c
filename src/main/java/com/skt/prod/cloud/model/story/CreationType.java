package com.skt.prod.cloud.model.story;

/**
 * How a story was made: by the server (AUTO) or by the user (MANUAL). Sent and received by name
 * (CREATION_TYPE) and passed between screens by ordinal, so the order stays fixed.
 */
public enum CreationType {
    AUTO,
    MANUAL,
    NONE
}
