/*
 * Holds an authentication scheme and realm as an immutable pair. Equality compares both fields
 * through Util.equal, the hash mixes both, and the text form is header-like.
 */
package com.d.auth;

import com.net.auth.internal.Util;

/**
 * An authentication challenge made of a scheme and a realm.
 */
public final class AuthChallenge
{

  private final String scheme;
  private final String realm;

  public AuthChallenge(String scheme, String realm)
  {
    this.scheme = scheme;
    this.realm = realm;
  }

  public String getScheme()
  {
    return scheme;
  }

  public String getRealm()
  {
    return realm;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof AuthChallenge
      && Util.equal(scheme, ((AuthChallenge) o).scheme)
      && Util.equal(realm, ((AuthChallenge) o).realm);
  }

  @Override
  public int hashCode()
  {
    int result = 29;
    // A null field adds 0, and realm is mixed in before scheme; with both null the result is 31 *
    // (31 * 29) = 27869.
    result = 31 * result + (realm != null ? realm.hashCode() : 0);
    result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // A null field prints as the word null, so scheme Basic with realm x gives Basic realm="x".
    return scheme + " realm=\"" + realm + "\"";
  }
}
