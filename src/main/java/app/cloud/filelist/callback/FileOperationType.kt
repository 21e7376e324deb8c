/*
 * Lists the four operation kinds MOVING, COPING, HIDING and UNHIDING.
 */
package app.cloud.filelist.callback

enum class FileOperationType
{
    MOVING,COPING,HIDING,UNHIDING
}
