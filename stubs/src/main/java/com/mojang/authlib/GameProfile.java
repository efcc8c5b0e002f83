// Stand-in for authlib: a player's profile, here only the name.
package com.mojang.authlib;

public record GameProfile(String name) {}
