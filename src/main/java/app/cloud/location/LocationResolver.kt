/*
 * Empty type that AddressResolver implements and the factory returns.
 */
package app.cloud.location

interface LocationResolver {}
