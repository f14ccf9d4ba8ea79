/*
 * Regions whose lower-case name PeelUrls puts in place of {region} in the env URL.
 */
package com.allefen.sdk.cloud;

/**
 * The regions the cloud is deployed in.
 */
public enum DeploymentRegion {
    US, EU, ASIA
}
