/*
 * The constant names News and Game are the texts stored in the not-interested list and put into
 * the settings switch labels.
 */
package com.allefen.sdk.powerwall;

/**
 * The types of powerwall cards; a card's type field holds the toString.
 */
public enum PowerWallCardType {
    News, Game
}
