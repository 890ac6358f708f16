/*
 * Stand-in for the maker's native library libicu4c (Unicode support for the DLNA stack). The app
 * only loads it (MyApplication); it needs no function of its own here.
 */
