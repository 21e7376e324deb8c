/*
 * Makes a MediaEntry a selectable item, adding no members of its own.
 */
package app.backup.phone

import app.backup.apps.MediaEntry
import app.base.activity.SelectableItem

class MediaItemHolder(item: MediaEntry) : SelectableItem<MediaEntry>(item)
