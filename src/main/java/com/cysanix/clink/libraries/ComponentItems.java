package com.cysanix.clink.libraries;

/**
 * Base of each component's collection of backup/restore items, as read from the device or a
 * backup stream.
 */
public class ComponentItems {
}
