package tw.com.obterel.ikvm.util;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

/**
 * Key Map translates the keyChar in KeyEvent to HID, and Key code to HID.
 */

public class KeyMap {

    private static Hashtable<Integer, Integer> extendedKeyMap = new Hashtable<Integer, Integer>();
    private static Hashtable<Integer, Integer> hidKeyMap = new Hashtable<Integer, Integer>();
    private static Hashtable<Character, Integer> charKeyMap = new Hashtable<Character, Integer>();

    static {
        // Fills the VK and character tables once, when the class is loaded; the lookup methods
        // only read them.
        initHidKeyMap();
        initExtendedKeyMap();
        initCharKeyMap();
    }

    private static void initKeyMap () {
    }

    /**
     * Values are only presence flags; isExtendedKey checks whether a VK code is present, not what
     * it maps to.
     */
    private static void initExtendedKeyMap () {
        extendedKeyMap.put(0x9a, 0x01); // System Request
        extendedKeyMap.put(0x9b, 0x01); // Insert
        extendedKeyMap.put(0x24, 0x01); // Home
        extendedKeyMap.put(0x21, 0x01); // Page Up
        extendedKeyMap.put(0x7f, 0x01); // Delete
        extendedKeyMap.put(0x23, 0x01); // End
        extendedKeyMap.put(0x22, 0x01); // Page Down
        extendedKeyMap.put(0x25, 0x01); // Left
        extendedKeyMap.put(0x26, 0x01); // Up
        extendedKeyMap.put(0x27, 0x01); // Right
        extendedKeyMap.put(0x28, 0x01); // Down
        extendedKeyMap.put(0x6f, 0x01); // Keypad /
    }

    /**
     * Keys are Java VK codes, values USB HID keyboard usage IDs. A later put for the same VK code
     * replaces the earlier one, so order matters: 0x6d ends as 0x56 (Keypad -) and 0x15 as 0x90.
     */
    private static void initHidKeyMap () {

        // Letters keep a fixed offset: VK 0x41 ('A') minus 0x3D gives HID 0x04, up to 0x5A giving
        // 0x1D.
        hidKeyMap.put(0x41, 0x04); // a
        hidKeyMap.put(0x42, 0x05); // b
        hidKeyMap.put(0x43, 0x06); // c
        hidKeyMap.put(0x44, 0x07); // d
        hidKeyMap.put(0x45, 0x08); // e
        hidKeyMap.put(0x46, 0x09); // f
        hidKeyMap.put(0x47, 0x0a); // g
        hidKeyMap.put(0x48, 0x0b); // h
        hidKeyMap.put(0x49, 0x0c); // i
        hidKeyMap.put(0x4a, 0x0d); // j
        hidKeyMap.put(0x4b, 0x0e); // k
        hidKeyMap.put(0x4c, 0x0f); // l
        hidKeyMap.put(0x4d, 0x10); // m
        hidKeyMap.put(0x4e, 0x11); // n
        hidKeyMap.put(0x4f, 0x12); // o
        hidKeyMap.put(0x50, 0x13); // p
        hidKeyMap.put(0x51, 0x14); // q
        hidKeyMap.put(0x52, 0x15); // r
        hidKeyMap.put(0x53, 0x16); // s
        hidKeyMap.put(0x54, 0x17); // t
        hidKeyMap.put(0x55, 0x18); // u
        hidKeyMap.put(0x56, 0x19); // v
        hidKeyMap.put(0x57, 0x1a); // w
        hidKeyMap.put(0x58, 0x1b); // x
        hidKeyMap.put(0x59, 0x1c); // y
        hidKeyMap.put(0x5a, 0x1d); // z
        // HID orders digits 1 to 9 then 0, so 0x31 becomes 0x1e and 0x30 comes last as 0x27.
        hidKeyMap.put(0x31, 0x1e); // 1 !
        hidKeyMap.put(0x32, 0x1f); // 2 @
        hidKeyMap.put(0x33, 0x20); // 3 #
        hidKeyMap.put(0x34, 0x21); // 4 $
        hidKeyMap.put(0x35, 0x22); // 5 %
        hidKeyMap.put(0x36, 0x23); // 6 ^
        hidKeyMap.put(0x37, 0x24); // 7 &
        hidKeyMap.put(0x38, 0x25); // 8 *
        hidKeyMap.put(0x39, 0x26); // 9 (
        hidKeyMap.put(0x30, 0x27); // 0 )
        hidKeyMap.put(0x0a, 0x28); // Return
        hidKeyMap.put(0x1b, 0x29); // Escape
        hidKeyMap.put(0x08, 0x2a); // Backspace
        hidKeyMap.put(0x09, 0x2b); // Tab
        hidKeyMap.put(0x20, 0x2c); // Space
        hidKeyMap.put(0x2d, 0x2d); // - _
        hidKeyMap.put(0x3d, 0x2e); // = +
        hidKeyMap.put(0x202, 0x2e); // = +GB
        hidKeyMap.put(0x81, 0x2e); // = +NO
        hidKeyMap.put(0x200, 0x2f); // [ {
        hidKeyMap.put(0x5b, 0x2f); // [ {
        hidKeyMap.put(0x5d, 0x30); // ] }
        hidKeyMap.put(0x209, 0x30); // ] }
        hidKeyMap.put(0x5c, 0x31); // \ |
        hidKeyMap.put(0x208, 0x31); // \ |
        hidKeyMap.put(0xf009, 0x32); // Europe-1 NonUS # and |
        hidKeyMap.put(0x3b, 0x33); // ; :
        hidKeyMap.put(0x6d, 0x33); // Extra ; key on French keyboard
        hidKeyMap.put(0xde, 0x34); // ' "
        hidKeyMap.put(0x201, 0x34); // ' "
        hidKeyMap.put(0xc0, 0x35); // Grave Accent and Tilde
        hidKeyMap.put(0x82, 0x35); // Grave Accent and Tilde
        hidKeyMap.put(0xf4, 0x35); // Grave Accent and Tilde
        hidKeyMap.put(0xf3, 0x35); // Grave Accent and Tilde
        hidKeyMap.put(0x107, 0x35); // Grave Accent and Tilde
        hidKeyMap.put(0x2c, 0x36); // , <
        hidKeyMap.put(0x2e, 0x37); // . >
        hidKeyMap.put(0x2f, 0x38); // / ?
        hidKeyMap.put(0x14, 0x39); // Caps Lock
        hidKeyMap.put(0xf2, 0x39); // Caps Lock
        hidKeyMap.put(0xf1, 0x39); // Caps Lock
        hidKeyMap.put(0x102, 0x39); // Caps Lock
        // F1 to F12 run 0x70..0x7b to 0x3a..0x45, an offset of 0x36.
        hidKeyMap.put(0x70, 0x3a); // F1
        hidKeyMap.put(0x71, 0x3b); // F2
        hidKeyMap.put(0x72, 0x3c); // F3
        hidKeyMap.put(0x73, 0x3d); // F4
        hidKeyMap.put(0x74, 0x3e); // F5
        hidKeyMap.put(0x75, 0x3f); // F6
        hidKeyMap.put(0x76, 0x40); // F7
        hidKeyMap.put(0x77, 0x41); // F8
        hidKeyMap.put(0x78, 0x42); // F9
        hidKeyMap.put(0x79, 0x43); // F10
        hidKeyMap.put(0x7a, 0x44); // F11
        hidKeyMap.put(0x7b, 0x45); // F12
        hidKeyMap.put(0x9a, 0x46); // System Request
        hidKeyMap.put(0x91, 0x47); // Scroll Lock
        hidKeyMap.put(0x13, 0x48); // Pause
        hidKeyMap.put(0x9b, 0x49); // Insert
        hidKeyMap.put(0x24, 0x4a); // Home
        hidKeyMap.put(0x21, 0x4b); // Page Up
        hidKeyMap.put(0x7f, 0x4c); // Delete Forward
        hidKeyMap.put(0x23, 0x4d); // End
        hidKeyMap.put(0x22, 0x4e); // Page Down
        hidKeyMap.put(0x27, 0x4f); // Right
        hidKeyMap.put(0x25, 0x50); // Left
        hidKeyMap.put(0x28, 0x51); // Down
        hidKeyMap.put(0x26, 0x52); // Up
        hidKeyMap.put(0x90, 0x53); // Num Lock
        hidKeyMap.put(0x6f, 0x54); // Keypad /
        hidKeyMap.put(0x6a, 0x55); // Keypad *
        hidKeyMap.put(0x6d, 0x56); // Keypad -
        hidKeyMap.put(0x6b, 0x57); // Keypad +
        // Keypad digits follow the same 1-to-9-then-0 order: 0x61 gives 0x59 and 0x60 gives 0x62.
        hidKeyMap.put(0x61, 0x59); // Keypad 1
        hidKeyMap.put(0x62, 0x5a); // Keypad 2
        hidKeyMap.put(0x63, 0x5b); // Keypad 3
        hidKeyMap.put(0x64, 0x5c); // Keypad 4
        hidKeyMap.put(0x65, 0x5d); // Keypad 5
        hidKeyMap.put(0x66, 0x5e); // Keypad 6
        hidKeyMap.put(0x67, 0x5f); // Keypad 7
        hidKeyMap.put(0x68, 0x60); // Keypad 8
        hidKeyMap.put(0x69, 0x61); // Keypad 9
        hidKeyMap.put(0x60, 0x62); // Keypad 0
        hidKeyMap.put(0x6e, 0x63); // Keypad .
        hidKeyMap.put(0xf008, 0x64); // Europe-2 NonUS \ and |
        hidKeyMap.put(0x99, 0x64); // Europe-2 NonUS \ and |
        hidKeyMap.put(0x20d, 0x65); // Application (context menu)
        hidKeyMap.put(0xf00a, 0x87); // International-1 JIS \ _
        hidKeyMap.put(0x15, 0x88); // International-2 None
        hidKeyMap.put(0xf0, 0x88); // International-2 None
        hidKeyMap.put(0xf5, 0x88); // International-2 None
        hidKeyMap.put(0xf00b, 0x89); // International-3 JIS | or Yen
        hidKeyMap.put(0x1c, 0x8A); // International-4 JIS Henkan
        hidKeyMap.put(0x100, 0x8A);
        hidKeyMap.put(0x101, 0x8A);
        hidKeyMap.put(0x1d, 0x8B); // International-5 JIS Muhenkan
        hidKeyMap.put(0x15, 0x90); // LANG-1 for American
        hidKeyMap.put(0x19, 0x91); // LANG-2 for Japanese
        // Modifiers map to the left-hand HID codes; VKtoHID with a location adds 4 for the right
        // key, e.g. 0xe0 Left Control becomes 0xe4.
        hidKeyMap.put(0x11, 0xe0); // Left Control
        hidKeyMap.put(0x10, 0xe1); // Left Shift
        hidKeyMap.put(0x12, 0xe2); // Left Alt
        // Alt Graph has its own VK code, so it maps straight to 0xe6 and is not adjusted by
        // location.
        hidKeyMap.put(0xff7e, 0xe6); // Alt Graph, sent as Right Alt
        hidKeyMap.put(0x20C, 0xe3); // Windows-L
    }

    /**
     * Maps characters typed on some non-US layouts to the HID code of the key at the same
     * position, e.g. 'ö' to 0x33, the US ';' key. Upper and lower case share one code.
     */
    private static void initCharKeyMap () {
        charKeyMap.put('ö', 0x33); // ';'
        charKeyMap.put('Ö', 0x33); // ';'
        charKeyMap.put('ä', 0x34);
        charKeyMap.put('Ä', 0x34);
        charKeyMap.put('ß', 0x2d);
        charKeyMap.put('?', 0x2d);
        charKeyMap.put('\\', 0x2d);
        charKeyMap.put('ü', 0x2f);
        charKeyMap.put('Ü', 0x2f);
    }

    /**
     * Returns -1 for an unmapped character; valid HID codes are never negative.
     */
    public static int ChartoHID (char e) {
        Integer hidKey = charKeyMap.get(e);
        if (null == hidKey)
            return -1;
        else
            return hidKey;
    }

    /**
     * Transefer VK code to HID code. VK code is come from java key event.
     * 
     * @param virtualKey
     * @return
     */
    public static int VKtoHID (int virtualKey) {
        // Returns -1 when the VK code has no entry; location is ignored here, so twin keys always
        // give the left-hand code.
        Integer hidKey = hidKeyMap.get(virtualKey);
        if (null == hidKey)
            return -1;
        else
            return hidKey;
    }

    /**
     * Transefer VK code to HID code. VK code is come from java key event.
     * 
     * @param virtualKey
     * @return
     */
    public static int VKtoHID (int virtualKey, int location) {
        Integer hidKey = hidKeyMap.get(virtualKey);
        if (null == hidKey)
            return -1;
        else {
            // Only twin keys are shifted; KEY_LOCATION_RIGHT adds 4, and VK_WINDOWS reported with
            // KEY_LOCATION_STANDARD is also sent as the right key, 0xe3 + 4 = 0xe7.
            if (isTwinKey(virtualKey)) {
                if (location == KeyEvent.KEY_LOCATION_RIGHT)
                    hidKey = hidKey + 4;
                else if (virtualKey == KeyEvent.VK_WINDOWS && location == KeyEvent.KEY_LOCATION_STANDARD)
                    hidKey = hidKey + 4;
            }
            return hidKey;
        }
    }

    /**
     * Check if the two keys, LEFT SHIFT and RIGHT SHIFT, has the same virtual
     * key.
     * 
     * @param virtualKey
     * @return
     */
    public static boolean isTwinKey (int virtualKey) {
        // These VK codes are shared by a left and a right key, so only the event location tells
        // them apart.
        if (virtualKey == KeyEvent.VK_CONTROL || virtualKey == KeyEvent.VK_SHIFT
                || virtualKey == KeyEvent.VK_ALT || virtualKey == KeyEvent.VK_WINDOWS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the key is in the extended key map.
     * 
     * @param virtualKey
     * @return
     */
    public static boolean isExtendedKey (int virtualKey) {
        Integer hidKey = extendedKeyMap.get(virtualKey);
        if (null == hidKey)
            return false;
        else
            return true;
    }
}
