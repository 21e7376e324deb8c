/*
 * Fetches the disk summary through BaseGetDiskApi under the GetDisk API name.
 */
package app.account.api

class GetDiskApi : BaseGetDiskApi("GetDisk")
