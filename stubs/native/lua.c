/* Stand-in for liblua.so, the Lua runtime of cocos2d-x.
 * It only loads: MainActivity's static block asks for it by name. */
int lua_stand_in_loaded = 1;
