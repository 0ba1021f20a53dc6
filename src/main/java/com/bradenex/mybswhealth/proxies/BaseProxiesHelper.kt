/*
 * Generic base for proxy helpers, typed to an IProxyPatient subtype, with no members.
 */
package com.bradenex.mybswhealth.proxies

abstract class BaseProxiesHelper<T : IProxyPatient>
