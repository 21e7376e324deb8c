/*
 * Empty marker interface for story events, declaring no methods.
 */
package app.cloud.story

interface StoryListener
