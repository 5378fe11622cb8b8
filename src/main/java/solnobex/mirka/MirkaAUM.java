/*
 * Board kind that also authenticates users: it checks a password, binds a connection to a user and
 * answers group membership.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

/**
  * Rozhraní umožňující ověřování uživatelů v rámci nástěnky.
  */
abstract class MirkaAUM extends Mirka {
  
  public MirkaAUM(MNBS m, DType a) {
    super(m,a);
  }
  public abstract boolean login(String u, String p);
  public abstract void login(Spojeni s, String u) throws MirkaAccessException;
  public abstract boolean isMember(String u, String r);
}
