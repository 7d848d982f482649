/*
 * Defines the integer codes and helpers that script parsing code shares, all as static members
 * with no mutable state. Token and node kinds are built by OR-ing a group base (top hex digit), a
 * sub-group (second digit) and a member offset (low byte), and the three CYEXPR_OPMASK values
 * recover each part. Compile options and variant attributes are bit flags meant to be ORed
 * together. Error codes map to English text through GetScriptErrorMessage. Two precompiled regular
 * expressions recognise identifiers and numeric literals at the start of the input.
 */
package com.talrifen.build.generate.regacy.script;

import java.util.regex.Pattern;

/**
 * Has no instance state: every member, including the nested FUNCTIONTYPE enum, is static.
 */
public class ScriptDef {
	// script ast token
	
    public static final int         CYEXPR_OP_NONE            = 0; 

    /**
     * Each member is its base ORed with an offset: CYEXPR_OP_TRUE is 0x1000 | 0x0100 | 0x01 =
     * 0x1101, and masking it with CYEXPR_OPMASK_GRP gives 0x1000 back.
     */
    public static final int                 CYEXPR_OP_VALUE             = (0x1000); 
    public static final int                         CYEXPR_OP_CONSTANT          = (CYEXPR_OP_VALUE | 0x0100); 
    public static final int                                 CYEXPR_OP_TRUE              = (CYEXPR_OP_CONSTANT | 0x01); 
    public static final int                                 CYEXPR_OP_FALSE             = (CYEXPR_OP_CONSTANT | 0x02); 
    public static final int                                 CYEXPR_OP_NULL              = (CYEXPR_OP_CONSTANT | 0x03); 
    /**
     * 0x1000 | 0x0110 = 0x1110, so STRING, NUMBER (0x1140) and REGEXP (0x1150) all give 0x1100
     * under CYEXPR_OPMASK_SUBGRP, the same as CYEXPR_OP_CONSTANT and its members; only the low
     * byte tells them apart.
     */
    public static final int                         CYEXPR_OP_STRING            = (CYEXPR_OP_VALUE | 0x0110); 
    public static final int                         CYEXPR_OP_NUMBER            = (CYEXPR_OP_VALUE | 0x0140); 
    public static final int                         CYEXPR_OP_REGEXP            = (CYEXPR_OP_VALUE | 0x0150); 

    /**
     * FUNCCALL, ARRAYATOM, PROP_NUM and SPREAD below (0x1220 to 0x1250) also reduce to 0x1200
     * under CYEXPR_OPMASK_SUBGRP, so telling them from the variable kinds needs the third hex
     * digit or the full value.
     */
    public static final int                 CYEXPR_OP_VARIABLE          = (0x1200); 
    /**
     * VAR through PARAMVAR run 0x1210 to 0x1214 and differ only in the lowest digit.
     */
    public static final int                         CYEXPR_OP_VAR               = (CYEXPR_OP_VARIABLE | 0x10); 
    public static final int                         CYEXPR_OP_LOCALVAR          = (CYEXPR_OP_VARIABLE | 0x11); 
    public static final int                         CYEXPR_OP_BLOCKVAR          = (CYEXPR_OP_VARIABLE | 0x12); 
    public static final int                         CYEXPR_OP_CONSTVAR          = (CYEXPR_OP_VARIABLE | 0x13); 
    public static final int                         CYEXPR_OP_PARAMVAR          = (CYEXPR_OP_VARIABLE | 0x14); 

    /**
     * METHODCALL is 0x1221 and PROPERTY 0x1222, distinct from the PROP_* codes at 0x1241 to
     * 0x1244, which share the second-lowest digit 4.
     */
    public static final int                 CYEXPR_OP_FUNCCALL          = (0x1220); 
    public static final int                         CYEXPR_OP_METHODCALL        = (CYEXPR_OP_FUNCCALL | 0x01); 
    public static final int                         CYEXPR_OP_PROPERTY          = (CYEXPR_OP_FUNCCALL | 0x02); 

    public static final int                 CYEXPR_OP_ARRAYATOM         = (0x1230); 
    public static final int                         CYEXPR_OP_ARRAYIDX          = (CYEXPR_OP_ARRAYATOM | 0x01);

    public static final int                 CYEXPR_OP_PROP_NUM          = (0x1240); 
    public static final int                         CYEXPR_OP_PROP_STR          = (CYEXPR_OP_PROP_NUM | 0x01); 
    public static final int                         CYEXPR_OP_PROP_VAR          = (CYEXPR_OP_PROP_NUM | 0x02); 
    public static final int                         CYEXPR_OP_PROP_GET          = (CYEXPR_OP_PROP_NUM | 0x03); 
    public static final int                         CYEXPR_OP_PROP_SET          = (CYEXPR_OP_PROP_NUM | 0x04); 

    public static final int                 CYEXPR_OP_SPREAD          = (0x1250); 

    /**
     * THIS through OBJ_NEW are 0x1310 to 0x1350 in steps of 0x10, so the lowest hex digit is 0 for
     * all of them.
     */
    public static final int                 CYEXPR_OP_CONTAIN           = (0x1300); 
    public static final int                         CYEXPR_OP_THIS              = (CYEXPR_OP_CONTAIN | 0x10); 
    public static final int                         CYEXPR_OP_SUPER             = (CYEXPR_OP_CONTAIN | 0x20); 
    public static final int                         CYEXPR_OP_ARGUMENTS         = (CYEXPR_OP_CONTAIN | 0x30); 
    public static final int                         CYEXPR_OP_ARRAY_NEW         = (CYEXPR_OP_CONTAIN | 0x40); 
    public static final int                         CYEXPR_OP_OBJ_NEW           = (CYEXPR_OP_CONTAIN | 0x50); 

    /**
     * The low bytes 0x1e, 0x2e and 0x3e separate paren, bracket and brace, and each ends in the
     * digit e.
     */
    public static final int                 CYEXPR_OP_BLOCK             = (0x2000);
    public static final int                         CYEXPR_OP_PAREN             = (CYEXPR_OP_BLOCK | 0x1e); 
    public static final int                         CYEXPR_OP_BRACKET           = (CYEXPR_OP_BLOCK | 0x2e); 
    public static final int                         CYEXPR_OP_BRACE             = (CYEXPR_OP_BLOCK | 0x3e); 

    /**
     * Closers reuse their opener's low byte: CYEXPR_OP_PAREN is 0x201e and CYEXPR_OP_POPPAREN
     * 0x211e, so the pair differs only in the sub-group (0x2000 versus 0x2100).
     */
    public static final int                 CYEXPR_OP_POP               = (0x2100); 
    public static final int                         CYEXPR_OP_POPPAREN          = (CYEXPR_OP_POP | 0x1e); 
    public static final int                         CYEXPR_OP_POPBRACKET        = (CYEXPR_OP_POP | 0x2e); 
    public static final int                         CYEXPR_OP_POPBRACE          = (CYEXPR_OP_POP | 0x3e); 

    /**
     * The bare 0x3000 base, with no member offset; every operator sub-group from 0x3200 to 0x3b00
     * masks to it under CYEXPR_OPMASK_GRP.
     */
    public static final int                 CYEXPR_OP_PUSH              = (0x3000); 

    /**
     * Operator codes carry a digit in the low nibble that CYEXPR_OPMASK_LEVEL extracts: OR
     * (0x3213) gives 3, XOR (0x3233) also 3, AND (0x3224) gives 4 and NOT (0x323d) gives 0xd.
     */
    public static final int                 CYEXPR_OP_ANDOR             = (0x3200); 
    public static final int                         CYEXPR_OP_OR                = (CYEXPR_OP_ANDOR | 0x13); 
    public static final int                         CYEXPR_OP_AND               = (CYEXPR_OP_ANDOR | 0x24); 
    public static final int                         CYEXPR_OP_XOR               = (CYEXPR_OP_ANDOR | 0x33); 
    public static final int                         CYEXPR_OP_NOT               = (CYEXPR_OP_ANDOR | 0x3d); 

    /**
     * Equality codes EQ, NTEQ, EXEQ and EXNTEQ end in 8 and ordering codes GT, GTEQ, LT and LTEQ
     * end in 9, so CYEXPR_OPMASK_LEVEL yields 8 or 9 while the next digit keeps each code
     * distinct.
     */
    public static final int                 CYEXPR_OP_COMPARE           = (0x3300); 
    public static final int                         CYEXPR_OP_EQ                = (CYEXPR_OP_COMPARE | 0x18); 
    public static final int                         CYEXPR_OP_GT                = (CYEXPR_OP_COMPARE | 0x29); 
    public static final int                         CYEXPR_OP_GTEQ              = (CYEXPR_OP_COMPARE | 0x39); 
    public static final int                         CYEXPR_OP_LT                = (CYEXPR_OP_COMPARE | 0x49); 
    public static final int                         CYEXPR_OP_LTEQ              = (CYEXPR_OP_COMPARE | 0x59); 
    public static final int                         CYEXPR_OP_NTEQ              = (CYEXPR_OP_COMPARE | 0x68); 
    public static final int                         CYEXPR_OP_EXEQ              = (CYEXPR_OP_COMPARE | 0x78); 
    public static final int                         CYEXPR_OP_EXNTEQ            = (CYEXPR_OP_COMPARE | 0x88); 

    /**
     * Shifts and POW end in 0xa, ADD, MIN and ADDSTR in 0xb, MUL, DIV and MOD in 0xc; for example
     * CYEXPR_OP_MUL is 0x3400 | 0x6c = 0x346c, whose level nibble is 0xc.
     */
    public static final int                 CYEXPR_OP_MATH              = (0x3400); 
    public static final int                         CYEXPR_OP_LSHIFT            = (CYEXPR_OP_MATH | 0x1a); 
    public static final int                         CYEXPR_OP_RSHIFT            = (CYEXPR_OP_MATH | 0x2a); 
    public static final int                         CYEXPR_OP_ZRSHIFT           = (CYEXPR_OP_MATH | 0x3a); 
    public static final int                         CYEXPR_OP_ADD               = (CYEXPR_OP_MATH | 0x4b); 
    public static final int                         CYEXPR_OP_MIN               = (CYEXPR_OP_MATH | 0x5b); 
    public static final int                         CYEXPR_OP_MUL               = (CYEXPR_OP_MATH | 0x6c); 
    public static final int                         CYEXPR_OP_DIV               = (CYEXPR_OP_MATH | 0x7c); 
    public static final int                         CYEXPR_OP_MOD               = (CYEXPR_OP_MATH | 0x8c); 
    public static final int                         CYEXPR_OP_ADDSTR            = (CYEXPR_OP_MATH | 0x9b); 
    public static final int                         CYEXPR_OP_POW               = (CYEXPR_OP_MATH | 0xaa); 

    /**
     * Levels are 7 for BAND, 5 for BOR and 6 for BXOR, while BNOT ends in 0xd, the same level as
     * NOT, TYPEOF, NEW, DELETE and the sign and increment codes.
     */
    public static final int                 CYEXPR_OP_BITOPS            = (0x3500); 
    public static final int                         CYEXPR_OP_BAND              = (CYEXPR_OP_BITOPS | 0x17); 
    public static final int                         CYEXPR_OP_BOR               = (CYEXPR_OP_BITOPS | 0x25); 
    public static final int                         CYEXPR_OP_BXOR              = (CYEXPR_OP_BITOPS | 0x36); 
    public static final int                         CYEXPR_OP_BNOT              = (CYEXPR_OP_BITOPS | 0x4d); 

    /**
     * Every assignment form ends in 1, so CYEXPR_OPMASK_LEVEL gives 1 for all of them: SET is
     * 0x3601, ADDSET 0x3611 and LXORSET 0x36e1.
     */
    public static final int                 CYEXPR_OP_SETOPS            = (0x3600); 
    public static final int                         CYEXPR_OP_SET               = (CYEXPR_OP_SETOPS | 0x01); 
    public static final int                         CYEXPR_OP_ADDSET            = (CYEXPR_OP_SETOPS | 0x11); 
    public static final int                         CYEXPR_OP_MINSET            = (CYEXPR_OP_SETOPS | 0x21); 
    public static final int                         CYEXPR_OP_MULSET            = (CYEXPR_OP_SETOPS | 0x31); 
    public static final int                         CYEXPR_OP_DIVSET            = (CYEXPR_OP_SETOPS | 0x41); 
    public static final int                         CYEXPR_OP_MODSET            = (CYEXPR_OP_SETOPS | 0x51); 
    public static final int                         CYEXPR_OP_ANDSET            = (CYEXPR_OP_SETOPS | 0x61); 
    public static final int                         CYEXPR_OP_ORSET             = (CYEXPR_OP_SETOPS | 0x71); 
    public static final int                         CYEXPR_OP_XORSET            = (CYEXPR_OP_SETOPS | 0x81); 
    public static final int                         CYEXPR_OP_LSHSET            = (CYEXPR_OP_SETOPS | 0x91); 
    public static final int                         CYEXPR_OP_RSHSET            = (CYEXPR_OP_SETOPS | 0xa1); 
    public static final int                         CYEXPR_OP_ZRSHSET           = (CYEXPR_OP_SETOPS | 0xb1); 
    public static final int                         CYEXPR_OP_LANDSET           = (CYEXPR_OP_SETOPS | 0xc1); 
    public static final int                         CYEXPR_OP_LORSET            = (CYEXPR_OP_SETOPS | 0xd1); 
    public static final int                         CYEXPR_OP_LXORSET           = (CYEXPR_OP_SETOPS | 0xe1); 

    /**
     * Written as a literal rather than from CYEXPR_OP_SETOPS, yet 0x36f1 falls in the same 0x3600
     * sub-group with level 1, so a test by sub-group or level alone groups it with the
     * assignments; its digit f follows LXORSET's e.
     */
    public static final int                 CYEXPR_OP_ARROW             = (0x36f1);
    
    
    /**
     * QUESTION is 0x3702 with level 2, and COLON below is 0x3810 with level 0.
     */
    public static final int                 CYEXPR_OP_CONDOPS           = (0x3700); 
    public static final int                         CYEXPR_OP_QUESTION          = (CYEXPR_OP_CONDOPS | 0x02); 

    public static final int                 CYEXPR_OP_LABEL             = (0x3800); 
    public static final int                         CYEXPR_OP_COLON             = (CYEXPR_OP_LABEL | 0x10); 

    /**
     * DOT is 0x390e with level 0xe; INSTANCEOF (0x3929) and IN (0x3969) share level 9 with the
     * ordering comparisons; TYPEOF, NEW, DELETE, VOID, IS and TO all end in 0xd.
     */
    public static final int                 CYEXPR_OP_OBJOPS            = (0x3900); 
    public static final int                         CYEXPR_OP_DOT               = (CYEXPR_OP_OBJOPS | 0x0e); 
    public static final int                         CYEXPR_OP_TYPEOF            = (CYEXPR_OP_OBJOPS | 0x1d); 
    public static final int                         CYEXPR_OP_INSTANCEOF        = (CYEXPR_OP_OBJOPS | 0x29); 
    public static final int                         CYEXPR_OP_NEW               = (CYEXPR_OP_OBJOPS | 0x3d); 
    public static final int                         CYEXPR_OP_DELETE            = (CYEXPR_OP_OBJOPS | 0x4d); 
    public static final int                         CYEXPR_OP_VOID              = (CYEXPR_OP_OBJOPS | 0x5d); 
    public static final int                         CYEXPR_OP_IN                = (CYEXPR_OP_OBJOPS | 0x69); 
    public static final int                         CYEXPR_OP_IS                = (CYEXPR_OP_OBJOPS | 0x7d); 
    public static final int                         CYEXPR_OP_TO                = (CYEXPR_OP_OBJOPS | 0x8d); 

    /**
     * SINPOS (0x3a1d) and SININC (0x3b1d) have the same low byte 0x1d, as do SINNEG and SINDEC
     * with 0x2d; only the sub-group separates sign codes from increment codes.
     */
    public static final int                 CYEXPR_OP_SINGLESIGN        = (0x3a00); 
    public static final int                         CYEXPR_OP_SINPOS            = (CYEXPR_OP_SINGLESIGN | 0x1d); 
    public static final int                         CYEXPR_OP_SINNEG            = (CYEXPR_OP_SINGLESIGN | 0x2d); 

    public static final int                 CYEXPR_OP_SINGLE            = (0x3b00); 
    public static final int                         CYEXPR_OP_SININC            = (CYEXPR_OP_SINGLE | 0x1d); 
    public static final int                         CYEXPR_OP_SINDEC            = (CYEXPR_OP_SINGLE | 0x2d); 
    public static final int                         CYEXPR_OP_SININC2           = (CYEXPR_OP_SINGLE | 0x3d); 
    public static final int                         CYEXPR_OP_SINDEC2           = (CYEXPR_OP_SINGLE | 0x4d); 

    /**
     * Reserved-word codes form the 0x5000 group; no constant in this class uses 0x4000, so
     * CYEXPR_OPMASK_GRP yields 0x1000, 0x2000, 0x3000 or 0x5000 for every token code.
     */
    public static final int         CYEXPR_RESERVED           = (0x5000); 

    /**
     * RESERVED | 0x00 equals CYEXPR_RESERVED itself (0x5000), so the two names compare equal;
     * YIELD through AWAIT are 0x5010 to 0x5050.
     */
    public static final int                 CYEXPR_RV_EXPR              = (CYEXPR_RESERVED | 0x00); 
    public static final int                         CYEXPR_RV_YIELD             = (CYEXPR_RV_EXPR | 0x10); 
    public static final int                         CYEXPR_RV_THROW             = (CYEXPR_RV_EXPR | 0x20); 
    public static final int                         CYEXPR_RV_FUNCTION          = (CYEXPR_RV_EXPR | 0x30); 
    public static final int                         CYEXPR_RV_ASYNC             = (CYEXPR_RV_EXPR | 0x40); 
    public static final int                         CYEXPR_RV_AWAIT             = (CYEXPR_RV_EXPR | 0x50); 
    /**
     * SEMICOL is 0x5110 and COMMA 0x5120.
     */
    public static final int                 CYEXPR_RV_STATEMENT         = (CYEXPR_RESERVED | 0x100);
    public static final int                         CYEXPR_RV_SEMICOL           = (CYEXPR_RV_STATEMENT | 0x10); 
    public static final int                         CYEXPR_RV_COMMA             = (CYEXPR_RV_STATEMENT | 0x20); 
    /**
     * VAR (0x52a0) and TRY (0x52b0) are built from CYEXPR_RESERVED directly but still reduce to
     * this 0x5200 sub-group; FOR (0x5230), FORIN (0x5231) and EACH (0x5232) differ only in the
     * lowest digit.
     */
    public static final int                 CYEXPR_RV_CONTROL           = (CYEXPR_RESERVED | 0x200); 
    public static final int                         CYEXPR_RV_DO                = (CYEXPR_RV_CONTROL | 0x10); 
    public static final int                         CYEXPR_RV_WHILE             = (CYEXPR_RV_CONTROL | 0x20); 
    public static final int                         CYEXPR_RV_FOR               = (CYEXPR_RV_CONTROL | 0x30); 
    public static final int                         CYEXPR_RV_FORIN             = (CYEXPR_RV_CONTROL | 0x31); 
    public static final int                         CYEXPR_RV_EACH              = (CYEXPR_RV_CONTROL | 0x32); 
    public static final int                         CYEXPR_RV_CONTINUE          = (CYEXPR_RV_CONTROL | 0x40); 
    public static final int                         CYEXPR_RV_BREAK             = (CYEXPR_RV_CONTROL | 0x50); 
    /**
     * CASE (0x5261) and DEFAULT (0x5262) share SWITCH's upper three digits, as ELSE (0x5281)
     * shares IF's.
     */
    public static final int                         CYEXPR_RV_SWITCH            = (CYEXPR_RV_CONTROL | 0x60); 
    public static final int                         CYEXPR_RV_CASE              = (CYEXPR_RV_CONTROL | 0x61); 
    public static final int                         CYEXPR_RV_DEFAULT           = (CYEXPR_RV_CONTROL | 0x62); 
    public static final int                         CYEXPR_RV_RETURN            = (CYEXPR_RV_CONTROL | 0x70); 
    public static final int                         CYEXPR_RV_IF                = (CYEXPR_RV_CONTROL | 0x80); 
    public static final int                         CYEXPR_RV_ELSE              = (CYEXPR_RV_CONTROL | 0x81); 
    /**
     * LET, WITH and CONST are 0x52a1 to 0x52a3.
     */
    public static final int                 CYEXPR_RV_VAR               = (CYEXPR_RESERVED | 0x2a0); 
    public static final int                         CYEXPR_RV_LET               = (CYEXPR_RV_VAR | 0x01); 
    public static final int                         CYEXPR_RV_WITH              = (CYEXPR_RV_VAR | 0x02); 
    public static final int                         CYEXPR_RV_CONST             = (CYEXPR_RV_VAR | 0x03); 
    /**
     * CATCH, FINALLY and TRYEND are 0x52b1 to 0x52b3.
     */
    public static final int                 CYEXPR_RV_TRY               = (CYEXPR_RESERVED | 0x2b0); 
    public static final int                         CYEXPR_RV_CATCH             = (CYEXPR_RV_TRY | 0x01); 
    public static final int                         CYEXPR_RV_FINALLY           = (CYEXPR_RV_TRY | 0x02); 
    public static final int                         CYEXPR_RV_TRYEND            = (CYEXPR_RV_TRY | 0x03); 
    /**
     * JUMP through PRI_JUMP are 0x5310 to 0x5380, and LINEMARK (0x5390) and DEBUG (0x53a0) also
     * reduce to 0x5300 under CYEXPR_OPMASK_SUBGRP.
     */
    public static final int                 CYEXPR_RV_MACHINE           = (CYEXPR_RESERVED | 0x300); 
    public static final int                         CYEXPR_RV_JUMP              = (CYEXPR_RV_MACHINE | 0x10); 
    public static final int                         CYEXPR_RV_JUMPZ             = (CYEXPR_RV_MACHINE | 0x20); 
    public static final int                         CYEXPR_RV_JUMPNZ            = (CYEXPR_RV_MACHINE | 0x30); 
    public static final int                         CYEXPR_RV_STACKPOP          = (CYEXPR_RV_MACHINE | 0x40); 
    public static final int                         CYEXPR_RV_STACKCOPY         = (CYEXPR_RV_MACHINE | 0x50); 
    public static final int                         CYEXPR_RV_MAKEDELAY         = (CYEXPR_RV_MACHINE | 0x60); 
    public static final int                         CYEXPR_RV_PRI_JUMP          = (CYEXPR_RV_MACHINE | 0x80); 
    public static final int                 CYEXPR_RV_LINEMARK          = (CYEXPR_RESERVED | 0x390); 
    public static final int                 CYEXPR_RV_DEBUG             = (CYEXPR_RESERVED | 0x3a0); 
    public static final int                 CYEXPR_RV_MARK              = (CYEXPR_RESERVED | 0x600); 
    /**
     * 0x5600 | 0x10 = 0x5610, so under CYEXPR_OPMASK_SUBGRP it belongs to MARK's sub-group.
     */
    public static final int                 CYEXPR_RV_SET_MARK          = (CYEXPR_RV_MARK | 0x10); 
    /**
     * Members span 0x5820 to 0x58c0, and related keywords share a second-lowest digit: PROTOTYPE
     * 0x5880 and OVERRIDE 0x5881, or PRIVATE through DYNAMIC at 0x58b0 to 0x58b4.
     */
    public static final int                 CYEXPR_RV_ECMA4             = (CYEXPR_RESERVED | 0x800); 
    public static final int                         CYEXPR_RV_CLASS             = (CYEXPR_RV_ECMA4 | 0x20); 
    public static final int                         CYEXPR_RV_EXTENDS           = (CYEXPR_RV_ECMA4 | 0x30); 
    public static final int                         CYEXPR_RV_IMPLEMENTS        = (CYEXPR_RV_ECMA4 | 0x50); 
    public static final int                         CYEXPR_RV_INTERFACE         = (CYEXPR_RV_ECMA4 | 0x60); 
    public static final int                         CYEXPR_RV_STATIC            = (CYEXPR_RV_ECMA4 | 0x70); 
    public static final int                         CYEXPR_RV_PROTOTYPE         = (CYEXPR_RV_ECMA4 | 0x80); 
    public static final int                         CYEXPR_RV_OVERRIDE          = (CYEXPR_RV_ECMA4 | 0x81); 
    public static final int                         CYEXPR_RV_CLASS_VAR         = (CYEXPR_RV_ECMA4 | 0x90); 
    public static final int                         CYEXPR_RV_CLASS_CONST       = (CYEXPR_RV_ECMA4 | 0x91); 
    public static final int                         CYEXPR_RV_CLASS_CREATE      = (CYEXPR_RV_ECMA4 | 0xa0); 
    public static final int                         CYEXPR_RV_CLASS_FUNC        = (CYEXPR_RV_ECMA4 | 0xa1); 
    public static final int                         CYEXPR_RV_CLASS_GET         = (CYEXPR_RV_ECMA4 | 0xa2); 
    public static final int                         CYEXPR_RV_CLASS_SET         = (CYEXPR_RV_ECMA4 | 0xa3); 
    public static final int                         CYEXPR_RV_CLASS_CTOR        = (CYEXPR_RV_ECMA4 | 0xa4); 
    public static final int                         CYEXPR_RV_PRIVATE           = (CYEXPR_RV_ECMA4 | 0xb0); 
    public static final int                         CYEXPR_RV_PROTECTED         = (CYEXPR_RV_ECMA4 | 0xb1); 
    public static final int                         CYEXPR_RV_PUBLIC            = (CYEXPR_RV_ECMA4 | 0xb2); 
    public static final int                         CYEXPR_RV_INTERNAL          = (CYEXPR_RV_ECMA4 | 0xb3); 
    public static final int                         CYEXPR_RV_DYNAMIC           = (CYEXPR_RV_ECMA4 | 0xb4); 
    public static final int                         CYEXPR_RV_INCLUDE           = (CYEXPR_RV_ECMA4 | 0xc0); 
    /**
     * ENUM to STRING (0x5f14 to 0x5f1c) and the strict-type, debugger, export, import and package
     * codes (0x5f40 to 0x5f90) all reduce to 0x5f00 under CYEXPR_OPMASK_SUBGRP.
     */
    public static final int                 CYEXPR_RV_FUTURERESERVED    = (CYEXPR_RESERVED | 0xf00); 
    public static final int                         CYEXPR_RV_ENUM              = (CYEXPR_RV_FUTURERESERVED | 0x14); 
    public static final int                         CYEXPR_RV_DECIMAL           = (CYEXPR_RV_FUTURERESERVED | 0x1a); 
    /**
     * Distinct from CYEXPR_OP_VOID (0x395d); the same word has separate codes in the operator and
     * reserved groups, as STRING and VAR do too.
     */
    public static final int                         CYEXPR_RV_VOID              = (CYEXPR_RV_FUTURERESERVED | 0x1b); 
    public static final int                         CYEXPR_RV_STRING            = (CYEXPR_RV_FUTURERESERVED | 0x1c); 
    /**
     * G, V, L and C are consecutive at 0x5f40 to 0x5f43, and CYEXPR_RV_TYPED_RETURN follows at
     * 0x5f44.
     */
    public static final int                 CYEXPR_RV_STRICT_TYPE_G     = (CYEXPR_RESERVED | 0xf40); 
    public static final int                 CYEXPR_RV_STRICT_TYPE_V     = (CYEXPR_RESERVED | 0xf41); 
    public static final int                 CYEXPR_RV_STRICT_TYPE_L     = (CYEXPR_RESERVED | 0xf42); 
    public static final int                 CYEXPR_RV_STRICT_TYPE_C     = (CYEXPR_RESERVED | 0xf43); 
    public static final int                 CYEXPR_RV_TYPED_RETURN = ( CYEXPR_RESERVED | 0xf44 );
    
    public static final int                 CYEXPR_RV_DEBUGGER          = (CYEXPR_RESERVED | 0xf50); 
    public static final int                 CYEXPR_RV_EXPORT            = (CYEXPR_RESERVED | 0xf60); 
    public static final int                 CYEXPR_RV_IMPORT            = (CYEXPR_RESERVED | 0xf70); 
    public static final int                 CYEXPR_RV_PACKAGE           = (CYEXPR_RESERVED | 0xf90);
	
    /**
     * Applied to CYEXPR_OP_ADD (0x344b), & GRP gives 0x3000, & SUBGRP gives 0x3400 and & LEVEL
     * gives 0xb; the masks cover only the low 16 bits, which hold every token code in this class.
     */
    public static final int         CYEXPR_OPMASK_GRP         = (0xF000); 
    public static final int         CYEXPR_OPMASK_SUBGRP      = (0xFF00); 
    /**
     * Keeps only the lowest hex digit, which for the value and reserved codes is often 0, as in
     * CYEXPR_RV_DO (0x5210).
     */
    public static final int         CYEXPR_OPMASK_LEVEL       = (0x0F); 

 // Compile option constants
    public static final int         CYCOMPILE_OPT_AJAXV1         = (0x0001); 
    /**
     * Options are distinct single bits (0x0001, 0x0002, 0x0010, 0x0020, 0x0100), so several can be
     * ORed into one int and tested with &; for example INCLUDE | DEBUGINFO is 0x0110.
     */
    public static final int         CYCOMPILE_OPT_AJAXV2         = (0x0002); 
    public static final int         CYCOMPILE_OPT_INCLUDE        = (0x0010); 
    public static final int         CYCOMPILE_OPT_SCRIPTBODY     = (0x0020); 
    public static final int         CYCOMPILE_OPT_DEBUGINFO      = (0x0100); 
    
    
	// Compilation Error Messages
	public static final int UXSCRIPTMSG_INTERNALERROR = 0x85000002;

	/**
	 * These codes have the top bit set, so as Java ints they are negative (0x85000006 is
	 * -2063597562); GetScriptErrorMessage only compares them for equality. The numbers skip
	 * values, and a new code must differ from every existing one or the switch stops compiling.
	 */
	public static final int UXSCRIPTMSG_SYNTAXERROR = 0x85000006;

	public static final int UXSCRIPTMSG_EXPECTEDCOLON = 0x85000007;

	public static final int UXSCRIPTMSG_EXPECTEDSEMICOLON = 0x85000008;

	public static final int UXSCRIPTMSG_EXPECTEDLEFTPAREN = 0x85000009;

	public static final int UXSCRIPTMSG_EXPECTEDRIGHTPAREN = 0x8500000A;

	public static final int UXSCRIPTMSG_EXPECTEDRIGHTBRACKET = 0x8500000B;

	public static final int UXSCRIPTMSG_EXPECTEDLEFTBRACE = 0x8500000C;

	public static final int UXSCRIPTMSG_EXPECTEDRIGHTBRACE = 0x8500000D;

	public static final int UXSCRIPTMSG_EXPECTEDEQUAL = 0x8500000E;

	public static final int UXSCRIPTMSG_INVALIDCHARACTER = 0x8500000F;

	public static final int UXSCRIPTMSG_UNTERMINATEDSTRING = 0x85000010;

	public static final int UXSCRIPTMSG_UNTERMINATEDCOMMENT = 0x85000011;
	
	public static final int UXSCRIPTMSG_BREAKOUTSIDEOFLOOP = 0x85000013;

	public static final int UXSCRIPTMSG_CONTINUEOUTSIDEOFLOOP = 0x85000014;

	public static final int UXSCRIPTMSG_EXPECTEDHEXDIGIT = 0x85000015;

	public static final int UXSCRIPTMSG_EXPECTEDWHILE = 0x85000016;
	
	public static final int UXSCRIPTMSG_LABELREDEFINED = 0x85000017;

	public static final int UXSCRIPTMSG_LABELNOTFOUND = 0x85000018;

	public static final int UXSCRIPTMSG_DEFAULTONLYONCE = 0x85000019;
	
	public static final int UXSCRIPTMSG_EXPECTEDIDENTIFIERORSTRINGORNUMBER = 0x8500001A;
	
	public static final int UXSCRIPTMSG_EXPECTEDCATCH = 0x8500001B;

	public static final int UXSCRIPTMSG_UNMATCHEDELSE = 0x8500001C;

	public static final int UXSCRIPTMSG_EXPECTEDCOMMA = 0x8500001D;

	public static final int UXSCRIPTMSG_TYPENAMEEXPECTED = 0x85000021;
	
	public static final int UXSCRIPTMSG_NEWRESERVED = 0x8500002C;
	
	public static final int UXSCRIPTMSG_NOTALLOWEDBASECLASSCONSTRUCTOR = 0x8500002D;
	
	public static final int UXSCRIPTMSG_CALLDIRECTCONSTRUCTORORPROPERTYMETHOD = 0x8500002E;

	public static final int UXSCRIPTMSG_INVALIDUSESUPER = 0x8500003E;
	
	public static final int UXSCRIPTMSG_EXPECTEDCOMMAORPAREN = 0x85000041;

	public static final int UXSCRIPTMSG_EXPECTEDCOMMAORBRACKET = 0x85000042;
	
	public static final int UXSCRIPTMSG_THROWHAVEARGUMENT = 0x85000048;
	
	public static final int UXSCRIPTMSG_CANNOTASSIGNTHIS = 0x85000100;
	public static final int UXSCRIPTMSG_FUNCTIONEXPECTED = 0x85000102;
	public static final int UXSCRIPTMSG_STRINGEXPECTED = 0x85000104;

	public static final int UXSCRIPTMSG_ILLEGALASSIGNMENT = 0x85000107;

	public static final int UXSCRIPTMSG_ARRAYLENGTH = 0x8500010C;

	public static final int UXSCRIPTMSG_EVALALIAS = 0x8500010F;

	public static final int UXSCRIPTMSG_NOTIMPLEMENTED = 0x85000110;

	public static final int UXSCRIPTMSG_SYNTAXERRORREGEXP = 0x8500011A;
	public static final int UXSCRIPTMSG_CANNOTDECLAREINSWITCH = 0x85000120;

	public static final int UXSCRIPTMSG_EXPECTEDTRY = 0x85000121;

	public static final int UXSCRIPTMSG_CASEOUTSIDEOFSWITCH = 0x85000122;

	public static final int UXSCRIPTMSG_DEFAULTOUTSIDEOFSWITCH = 0x85000123;

	public static final int UXSCRIPTMSG_REDECLARATIONCONST = 0x85000124;
	
	public static final int UXSCRIPTMSG_EXPECTEDIDENTIFIER = 0x85000125;
	
	public static final int UXSCRIPTMSG_CANNOTINCLUDESCRIPT = 0x85000127;
	
	public static final int UXSCRIPTMSG_INVALIDUSEINCLUDE = 0x85000129;
	
	public static final int UXSCRIPTMSG_SYNTAXERRORCOLON = 0x8500012C;
    
	public static final int UXSCRIPTMSG_ONLYINSIDEASYNCFUNC = 0x8500012D;
	
	public static final int UXSCRIPTMSG_EXPECTEDARROW = 0x8500012E;
	
	/**
	 * Maps one error code to fixed English text with a switch and never returns null. An unknown
	 * code falls to default and yields "", as FUNCTIONEXPECTED, ARRAYLENGTH, NOTIMPLEMENTED and
	 * DEFAULTOUTSIDEOFSWITCH do, so callers cannot tell those codes from an unknown one by the
	 * text alone.
	 */
	public static String GetScriptErrorMessage(int msg) {
		String errorMsg = "";
		
		// Case labels must be compile-time constants, and the codes qualify because they are
		// static final ints initialised from literals.
		switch(msg) {
		case UXSCRIPTMSG_INTERNALERROR:
			errorMsg =  "Internal error."; 
			break;
		case UXSCRIPTMSG_SYNTAXERROR:
			errorMsg =  "Syntax error.";
			break;
		case UXSCRIPTMSG_EXPECTEDCOLON:
			errorMsg = "Expected ':'.";
			break;
		case UXSCRIPTMSG_EXPECTEDSEMICOLON:
			errorMsg = "Expected ';'.";
			break;
		case UXSCRIPTMSG_EXPECTEDLEFTPAREN:
			errorMsg = "Expected '('.";
			break;
		case UXSCRIPTMSG_EXPECTEDRIGHTPAREN:
			errorMsg = "Expected ')'.";
			break;
		case UXSCRIPTMSG_EXPECTEDRIGHTBRACKET:
			errorMsg = "Expected ']'.";
			break;
		case UXSCRIPTMSG_EXPECTEDLEFTBRACE:
			errorMsg = "Expected '{'.";
			break;
		case UXSCRIPTMSG_EXPECTEDRIGHTBRACE:
			errorMsg = "Expected '}'.";
			break;
		case UXSCRIPTMSG_EXPECTEDEQUAL:
			errorMsg = "Expected '='.";
			break;
		case UXSCRIPTMSG_INVALIDCHARACTER:
			errorMsg = "Invalid character.";
			break;
		case UXSCRIPTMSG_UNTERMINATEDSTRING:
			errorMsg = "Unterminated string constant.";
			break;
		case UXSCRIPTMSG_UNTERMINATEDCOMMENT:
			errorMsg = "Unterminated comment.";
			break;
		case UXSCRIPTMSG_BREAKOUTSIDEOFLOOP:
			errorMsg = "Cannot have 'break' outside of loop.";
			break;
		case UXSCRIPTMSG_CONTINUEOUTSIDEOFLOOP:
			errorMsg = "Cannot have 'continue' outside of loop.";
			break;
		case UXSCRIPTMSG_EXPECTEDHEXDIGIT:
			errorMsg = "Expected hexadecimal digit.";
			break;
		case UXSCRIPTMSG_EXPECTEDWHILE:
			errorMsg = "Expected 'while'.";
			break;
		case UXSCRIPTMSG_LABELREDEFINED:
			errorMsg = "Label redefined.";
			break;
		case UXSCRIPTMSG_LABELNOTFOUND:
			errorMsg = "Label not found.";
			break;
		case UXSCRIPTMSG_DEFAULTONLYONCE:
			errorMsg = "''default' can only appear once in a 'switch' statement.";
			break;
		case UXSCRIPTMSG_EXPECTEDIDENTIFIERORSTRINGORNUMBER:
			errorMsg  = "Expected identifier, string or number.";
			break;
		case UXSCRIPTMSG_EXPECTEDCATCH:
			errorMsg  = "Expected 'catch'.";
			break;
		case UXSCRIPTMSG_UNMATCHEDELSE:
			errorMsg  = "Unmatched 'else'; no 'if' defined.";
			break;
		case UXSCRIPTMSG_EXPECTEDCOMMA:
			errorMsg  = "Expected ','.";
			break;
		case UXSCRIPTMSG_TYPENAMEEXPECTED:
			errorMsg  = "Type name expected.";
			break;
		case UXSCRIPTMSG_NEWRESERVED:
			errorMsg  = "This is a reserved word and should not be used as an identifier.";
			break;
		case UXSCRIPTMSG_NOTALLOWEDBASECLASSCONSTRUCTOR:
			errorMsg  = "Not allowed in a call to a base class constructor.";
			break;
		case UXSCRIPTMSG_CALLDIRECTCONSTRUCTORORPROPERTYMETHOD:
			errorMsg  = "This constructor or property getter/setter method is not meant to be called directly.";
			break;
		case UXSCRIPTMSG_INVALIDUSESUPER:
			errorMsg  = "It is not valid to use the super keyword in this way.";
			break;
		case UXSCRIPTMSG_EXPECTEDCOMMAORPAREN:
			errorMsg  = "Expected ',' or ')'.";
			break;
		case UXSCRIPTMSG_EXPECTEDCOMMAORBRACKET:
			errorMsg  = "Expected ',' or ']'.";
			break;
		case UXSCRIPTMSG_THROWHAVEARGUMENT:
			errorMsg  = "A throw must have an argument when not inside the catch block of a try statement.";
			break;
		case UXSCRIPTMSG_CANNOTASSIGNTHIS:
			errorMsg  = "Can't be applied to 'this'.";
			break;
		case UXSCRIPTMSG_FUNCTIONEXPECTED:
			// Yields empty text, the same as an unknown code.
			errorMsg  = "";
			break;
		case UXSCRIPTMSG_STRINGEXPECTED:
			errorMsg  = "String expected.";
			break;
		case UXSCRIPTMSG_ILLEGALASSIGNMENT:
			errorMsg  = "Invalid assignment.";
			break;
		case UXSCRIPTMSG_ARRAYLENGTH:
			errorMsg  = "";
			break;
		case UXSCRIPTMSG_EVALALIAS:
			errorMsg  = "Function eval must be called directly.";
			break;
		case UXSCRIPTMSG_NOTIMPLEMENTED:
			errorMsg  = "";
			break;
		case UXSCRIPTMSG_SYNTAXERRORREGEXP:
			errorMsg  = "Syntax error in regular expression.";
			break;
		case UXSCRIPTMSG_CANNOTDECLAREINSWITCH:
			errorMsg  = "Variables cannot be declared in a 'switch' statement.";
			break;
		case UXSCRIPTMSG_EXPECTEDTRY:
			errorMsg  = "Expected 'try'.";
			break;
		case UXSCRIPTMSG_CASEOUTSIDEOFSWITCH:
			errorMsg  = "''default' cannot be used out of a 'switch' statement";
			break;
		case UXSCRIPTMSG_DEFAULTOUTSIDEOFSWITCH:
			errorMsg  = "";
			break;
		case UXSCRIPTMSG_REDECLARATIONCONST:
			errorMsg  = "Duplicate constant declaration.";
			break;
		case UXSCRIPTMSG_EXPECTEDIDENTIFIER:
			errorMsg  = "Expected identifier.";
			break;
		case UXSCRIPTMSG_CANNOTINCLUDESCRIPT:
			errorMsg  = "Cannot include script file.";
			break;
		case UXSCRIPTMSG_INVALIDUSEINCLUDE:
			errorMsg  = "Invalid use of 'include'.";
			break;
		case UXSCRIPTMSG_SYNTAXERRORCOLON:
			errorMsg  = "Syntax error. ':'";
			break;
		case UXSCRIPTMSG_ONLYINSIDEASYNCFUNC:
			errorMsg  = "Available only within async functions.";
			break;
		case UXSCRIPTMSG_EXPECTEDARROW:
			errorMsg  = "Expected '=&gt;'.";
			break;
		// Every code not listed above, including the token and option constants, lands here.
		default:
			errorMsg = "";
			break;
		}
		
		return errorMsg;
	}
	
	/**
	 * Attribute flags take bits 0 to 3 (1, 2, 4, 8) and can be combined, with NORMAL (0) meaning
	 * none; DONTENUM | READONLY is 0x05.
	 */
	public static final     int         VARIANT_STAT_NORMAL      = 0x00; 
    public static final     int             VARIANT_STAT_DONTENUM            = (1<<0); 
    public static final     int             VARIANT_STAT_DONTDELETE          = (1<<1); 
    public static final     int             VARIANT_STAT_READONLY            = (1<<2); 
    public static final     int             VARIANT_STAT_DONTCHANGE          = (1<<3); 

    /**
     * Kind codes 0x10 to 0x40 sit in bits 4 to 6, clear of the attribute flags, so one kind and
     * any flags fit in one int: FUNCTION | DONTDELETE is 0x42. VARIANT is 0, the same value as
     * NORMAL.
     */
    public static final     int         VARIANT_STAT_VARIANT     = 0x00; 
    public static final     int             VARIANT_STAT_INTERNAL            = 0x10; 
    public static final     int             VARIANT_STAT_NUMBER              = 0x20; 
    public static final     int             VARIANT_STAT_OBJECT              = 0x30; 
    public static final     int             VARIANT_STAT_FUNCTION            = 0x40; 
    
/**
 * Shares its name with the enum constant below without a clash, because that constant lives in
 * FUNCTIONTYPE's scope; the constant's ordinal is also 0.
 */
public static final     int         CYEXPR_FUNCTYPE_NORMAL = 0;

/**
 * Ordinals run 0 to 3 in declaration order, so reordering the constants changes what ordinal()
 * returns.
 */
public enum FUNCTIONTYPE {
	CYEXPR_FUNCTYPE_NORMAL,
	CYEXPR_FUNCTYPE_EXPR,
	CYEXPR_FUNCTYPE_GET,
	CYEXPR_FUNCTYPE_SET
};


/**
 * The codes start at 1, so 0 matches none of them.
 */
public static final         int     PT_INT32    = 1;
public static final         int     PT_DOUBLE   = 2;
public static final         int     PT_DECIMAL    = 3;

/**
 * These alias the Integer bounds; INT_MIN is -2147483648, and negating it in int arithmetic
 * overflows back to the same value.
 */
public static final         int     INT_MAX = Integer.MAX_VALUE; // 2147483647
public static final         int     INT_MIN = Integer.MIN_VALUE; // (-2147483647 - 1)
 	
	
/**
 * The first character must be a letter, letter number, $, _ or a literal backslash-u followed by
 * four hex digits; after it come any run of those plus combining marks, decimal digits and
 * connector punctuation. ^ anchors the start but nothing anchors the end, so find() or lookingAt()
 * on "ab1+c" matches "ab1", while matches() needs the whole input to fit. The possessive *+ never
 * gives characters back, and "1ab" fails at once because a digit cannot start it.
 */
public static final String regex = "^([\\p{L}\\p{Nl}$_]|\\\\u[0-9a-fA-F]{4})([\\p{L}\\p{Nl}\\p{Mn}\\p{Mc}\\p{Nd}\\p{Pc}$_]|\\\\u[0-9a-fA-F]{4})*+";

/**
 * Compiled once when the class loads; callers create a Matcher from it for each input.
 */
public static final Pattern pattern = Pattern.compile(regex);

/**
 * At each position the alternatives are tried left to right: an exponent form with an optional
 * minus, then a decimal ending in 0 followed by a word boundary, then any decimal, then an integer
 * with an optional minus. Only the exponent and integer forms accept a minus, so find() on "-2.5"
 * first yields "-2" and matches() on "-2.5" is false. "2.50" matches through the second
 * alternative and "1e5" through the first.
 */
public static final String regexDobule = "-?\\d+(\\.\\d+)?[eE][+-]?\\d+|\\d+\\.\\d*0\\b|\\d+\\.\\d+|-?\\d+"; 

/**
 * Compiled once at class load, like pattern.
 */
public static final Pattern doublePattern = Pattern.compile(regexDobule);

}
