// Stand-in for the game engine's Java kernel (com.daldavel.wrapper.*), which ships with the
// native engine and is not part of this project: the base class of CUserDefined.
package com.daldavel.wrapper.kernel;

public class CWrapper
{
}
