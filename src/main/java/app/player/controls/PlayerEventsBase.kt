/*
 * Fixes VideoPresenter's type parameter to PlayerEvents and adds no members.
 */
package app.player.controls

import app.story.editor.VideoPresenter

public interface PlayerEventsBase : VideoPresenter<PlayerEvents>
