package com.cysanix.clink.libraries;

/**
 * Base of the single backup/restore items of every component.
 */
public class ComponentItem {
}
