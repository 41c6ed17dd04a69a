/*
 * Stand-in for the OpenDroid ORM's base class, which no package registry serves.
 * EAMessage extends it; nothing in the app stores or loads through it.
 */
package org.loader.opendroid.db;

public class OpenDroid {
}
