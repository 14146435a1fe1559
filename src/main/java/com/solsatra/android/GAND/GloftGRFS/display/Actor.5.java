package com.solsatra.android.GAND.GloftGRFS.display;

/**
 * A level object whose behaviour depends on type. The length of stats and the meaning of each slot
 * differ per type and are fixed in loadShorts. The static fields are shared by every actor.
 */
class Actor {
    private static int countdown;
    public static int objectCount = 0;
    private static int[] intBuffer = new int[4];
    public static GridNode[] effectQueue = new GridNode[1000];
    private static int counter;
    int[] bounds3;
    int[] cache;
    int[] stats;
    int type;
    int uid;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int state;
    int offsetX;
    int phase;
    int age;
    int accumSpeedX;
    int flags;
    int altIndexB;
    int depth;
    Sprite2 animation;
    Sprite2 auxSpriteA;
    Sprite2 auxSpriteB;
    Sprite2 auxSpriteC;

    /**
     * Initializes this actor from a level data record; the layout of the record
     * depends on the type code. Unknown type codes leave the actor with type -1.
     */
    private void loadShorts(int typeCode, short[] dataBuffer) {
        // These defaults feed the shared sprite setup after the switch. value1 of -1 means the
        // type's default sheet, and value2 of -1 is passed to setAnim unless a case changes it.
        int value0 = 0;
        int value1 = -1;
        int value2 = -1;
        this.type = typeCode;
        // Every record shares a header: dataBuffer[1] is the id and dataBuffer[2] and [3] are the
        // position. Type-specific fields start at dataBuffer[4], and their order differs per type.
        this.uid = dataBuffer[1];
        // Positions are fixed point with 8 fractional bits. A record x of 10 gives posX 2560.
        this.posX = dataBuffer[2] << 8;
        // On levels 2 and 5 the Y coordinate is read as unsigned 16-bit, so a short of -1 becomes
        // 65535 and posY becomes 16776960. On other levels it is sign-extended, so -1 gives posY
        // -256. The same split applies to stats[3] of type 3, stats[9] of type 9, stats[2] of
        // types 32 and 109, and stats[7] of type 104.
        if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
            this.posY = (dataBuffer[3] & 65535) << 8;
        } else {
            this.posY = dataBuffer[3] << 8;
        }
        // This runs before the switch because several cases below create or replace sprites.
        resetAnim();
        switch (this.type) {
            case 0:
                this.stats = new int[31];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(2, dataBuffer[7]);
                // This copy runs after setPosition, so stats[1] takes whatever setPosition left in
                // stats[2]. If setPosition leaves it unset, the fresh array gives 0. Keep the two
                // lines in this order.
                this.stats[1] = this.stats[2];
                this.stats[7] = 17000;
                this.stats[8] = this.stats[7];
                this.stats[19] = dataBuffer[8];
                // 12800 is 50 in 8-bit fixed point (50 * 256).
                this.accumSpeedX = 12800;
                this.state = 0;
                // Type 0 also gets this second sprite, from sheet 46, besides the shared animation
                // built after the switch.
                this.auxSpriteC = new Sprite2(GameScreen.sprites2[46], 0, 0);
                this.auxSpriteC.setAnim(25, -1);
                break;
            case 1:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.age = dataBuffer[9];
                this.stats[2] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[11] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[9] = dataBuffer[14];
                break;
            case 2:
                this.stats = new int[21];
                this.stats[0] = dataBuffer[0];
                // These two are the raw record coordinates, not shifted. An x of 10 gives stats[1]
                // of 10 while posX is 2560. stats[2] is always sign-extended, even on levels 2 and
                // 5.
                this.stats[1] = dataBuffer[2];
                this.stats[2] = dataBuffer[3];
                // These are stored in 8-bit fixed point like posX. A value of 4 gives 1024.
                this.stats[3] = dataBuffer[4] << 8;
                this.stats[4] = dataBuffer[5] << 8;
                this.stats[7] = 178;
                this.stats[14] = dataBuffer[8];
                this.stats[20] = dataBuffer[9];
                this.stats[19] = -1;
                this.accumSpeedX = dataBuffer[6];
                this.depth = dataBuffer[7];
                // flags is OR'd into here, not assigned, so any bits already in flags stay set.
                // 2056 sets bits 3 and 11.
                this.flags |= 2056;
                this.state = 0;
                break;
            case 3:
                this.stats = new int[8];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.stats[2] = dataBuffer[8];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[3] = dataBuffer[9] & 65535;
                } else {
                    this.stats[3] = dataBuffer[9];
                }
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.depth = dataBuffer[7];
                this.flags = dataBuffer[6];
                // The record's stats[0] selects the sprite sheet through frameOffsets2, and that
                // index is not range-checked. An out-of-range value throws before the protected
                // block below.
                value1 = GameScreen.frameOffsets2[this.stats[0]];
                break;
            case 4:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.flags = dataBuffer[6];
                this.depth = dataBuffer[7];
                this.stats[3] = dataBuffer[10];
                this.age = dataBuffer[11];
                this.stats[2] = dataBuffer[12];
                value1 = GameScreen.codeTable[this.stats[0]];
                value0 = dataBuffer[5];
                // value2 becomes 1 only when the sheet from codeTable is 2 and the animation is
                // one of 5, 6, 7, 9 or 62. Otherwise it stays -1.
                switch (value1) {
                    case 2:
                        switch (dataBuffer[5]) {
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 62:
                                value2 = 1;
                                break;
                        }
                        break;
                }
                break;
            case 5:
                this.stats = new int[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[7];
                this.stats[1] = dataBuffer[8];
                applyStateStats(0);
                break;
            case 6:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[8];
                if (GameScreen.isAltMode()) {
                    this.stats[3] = 0;
                } else {
                    this.stats[3] = 1;
                }
                this.stats[8] = 0;
                this.stats[11] = 0;
                this.stats[7] = 85;
                this.state = 0;
                value0 = this.stats[0];
                this.depth = dataBuffer[6];
                this.flags = dataBuffer[5];
                break;
            case 7:
                this.stats = new int[26];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.stats[3] = -1;
                for (int i = 0; i < 15; i++) {
                    this.stats[i + 10] = 0;
                }
                this.depth = 100;
                this.flags = 12;
                // Animation 65 is started with -1 and every other animation with 1. In both cases
                // the sheet is the record's first parameter.
                if (value0 == 65) {
                    value2 = -1;
                    value1 = dataBuffer[4];
                    break;
                }
                value1 = dataBuffer[4];
                value2 = 1;
                break;
            case 8:
                this.stats = new int[22];
                value1 = dataBuffer[14];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[6] = dataBuffer[10];
                this.stats[9] = dataBuffer[13];
                this.stats[10] = 24;
                this.stats[11] = 32;
                this.stats[12] = 0;
                this.stats[13] = 0;
                this.stats[14] = 0;
                this.stats[16] = 1;
                this.stats[7] = 0;
                this.stats[8] = dataBuffer[15];
                this.stats[17] = dataBuffer[15];
                this.state = 6;
                this.phase = -1;
                this.altIndexB = -1;
                this.flags = dataBuffer[12];
                this.depth = 20;
                // For this type the animation comes from dataBuffer[14] and the sprite sheet is
                // always 39.
                value0 = value1;
                value1 = 39;
                break;
            case 9:
                this.stats = new int[10];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = 0;
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.stats[8] = dataBuffer[13];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[9] = dataBuffer[14] & 65535;
                } else {
                    this.stats[9] = dataBuffer[14];
                }
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                if (this.stats[7] == 1 || this.stats[7] == 5) {
                    value0 = dataBuffer[4];
                    break;
                } else {
                    this.flags |= 16;
                    value0 = dataBuffer[4];
                }
                break;
            case 10:
                this.stats = new int[14];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[7] = dataBuffer[10];
                this.stats[10] = dataBuffer[11];
                // This is scaled by 1000, so a record value of 3 gives 3000.
                this.stats[11] = dataBuffer[12] * 1000;
                this.stats[12] = 0;
                this.stats[13] = dataBuffer[13];
                this.flags = dataBuffer[4];
                // State is set only for stats[5] values 0 and 1. Any other value leaves state as
                // it was. value0 is never assigned here, so animation 0 is used.
                if (this.stats[5] == 0) {
                    this.state = 0;
                } else if (this.stats[5] == 1) {
                    this.state = 3;
                }
                this.depth = 100;
                value1 = 12;
                break;
            case 11:
                this.stats = new int[5];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(0, dataBuffer[7]);
                this.stats[1] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                setAttackMode(0);
                break;
            case 12:
                this.stats = new int[9];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(0, dataBuffer[7]);
                // This copies stats[0] only after setPosition(0, ...) has run, so it sees any
                // value written there. Otherwise it is 0, because the record never fills stats[0]
                // for this type.
                this.stats[1] = this.stats[0];
                this.stats[2] = dataBuffer[8];
                setModeA(0);
                break;
            case 13:
                this.stats = new int[13];
                this.flags = dataBuffer[4];
                this.depth = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[0] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[8] = dataBuffer[11];
                this.stats[9] = dataBuffer[12];
                this.stats[10] = dataBuffer[13];
                this.stats[11] = dataBuffer[14];
                this.stats[12] = dataBuffer[15];
                setState2(0);
                break;
            case 14:
                this.stats = new int[6];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                setAction2(0);
                break;
            case 15:
                this.stats = new int[1];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.state = 0;
                if (dataBuffer[4] == 0) {
                    // Every type-15 actor whose first parameter is 0 bumps the global scrollX.
                    // Loading the same record again counts it again.
                    GameScreen.scrollX++;
                    value0 = dataBuffer[4];
                    break;
                } else {
                    value0 = dataBuffer[4];
                    break;
                }
            // Java matches the listed cases below regardless of where default sits. This branch
            // runs only for codes with no case, and it turns the actor off for the sprite block.
            default:
                this.type = -1;
                break;
            // These types are recognised but read nothing past the header. stats is left
            // unassigned, and the shared sprite is built with animation 0 and the columnTable
            // sheet unless isSpecial excludes the type.
            case 17:
            case 18:
            case 20:
            case 21:
            case 23:
            case 25:
            case 28:
                break;
            case 19:
                this.stats = new int[12];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                // Indexes within cellPadding are mapped through that table, and larger ones are
                // used as the sheet and stats[0] directly.
                if (dataBuffer[4] < GameScreen.cellPadding.length) {
                    this.stats[0] = GameScreen.cellPadding[dataBuffer[4]];
                    value1 = GameScreen.cellPadding[dataBuffer[4]];
                } else {
                    this.stats[0] = dataBuffer[4];
                    value1 = dataBuffer[4];
                }
                this.stats[4] = dataBuffer[8];
                // stats[6] and stats[7] keep the spawn position in the same 8-bit fixed point as
                // posX and posY.
                this.stats[6] = this.posX;
                this.stats[7] = this.posY;
                this.flags = dataBuffer[6];
                this.depth = dataBuffer[7];
                break;
            case 22:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = this.stats[1];
                this.stats[3] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[11] = dataBuffer[10];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.state = 0;
                break;
            case 24:
                this.stats = new int[5];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = GameScreen.toFixed(dataBuffer[7]);
                this.stats[2] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                changeState(0);
                break;
            case 26:
                this.stats = new int[1];
                this.stats[0] = 100;
                break;
            case 27:
                this.stats = new int[37];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                // stats[3] and stats[4] keep the spawn position in fixed point, taken before
                // setPosition runs. This record reads up to dataBuffer[30] and skips
                // dataBuffer[13] to [16].
                this.stats[3] = this.posX;
                this.stats[4] = this.posY;
                setPosition(1, dataBuffer[7]);
                // This reads stats[1] after setPosition(1, ...). It must stay after that call.
                this.stats[2] = this.stats[1];
                this.stats[10] = dataBuffer[8];
                this.stats[9] = this.stats[10];
                this.stats[11] = dataBuffer[9];
                this.stats[12] = this.stats[11];
                this.stats[14] = dataBuffer[10];
                this.stats[13] = this.stats[14];
                this.stats[5] = dataBuffer[11];
                this.age = dataBuffer[12];
                this.stats[6] = dataBuffer[17];
                this.stats[7] = dataBuffer[18];
                this.stats[8] = dataBuffer[19];
                this.stats[15] = dataBuffer[20];
                this.stats[16] = dataBuffer[21];
                this.stats[25] = dataBuffer[22];
                this.stats[28] = dataBuffer[23];
                this.stats[17] = dataBuffer[24];
                this.stats[18] = dataBuffer[25];
                this.stats[20] = dataBuffer[26];
                this.stats[29] = dataBuffer[27];
                this.stats[30] = GameScreen.colWidths[dataBuffer[28]];
                value1 = this.stats[30];
                this.stats[31] = dataBuffer[29];
                this.stats[32] = this.age;
                this.stats[21] = dataBuffer[30];
                setState(0);
                break;
            case 29:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[4] = 0;
                this.stats[5] = 0;
                if (value0 == 0) {
                    this.state = 0;
                    break;
                } else {
                    this.state = 3;
                    break;
                }
            case 30:
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats = new int[7];
                this.stats[0] = -1;
                this.stats[1] = dataBuffer[7];
                this.stats[2] = 0;
                this.state = 0;
                break;
            case 31:
                this.stats = new int[2];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.depth = dataBuffer[7];
                this.flags = dataBuffer[6];
                value1 = GameScreen.codeTable[this.stats[0]];
                break;
            case 32:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[2] = dataBuffer[8] & 65535;
                    break;
                } else {
                    this.stats[2] = dataBuffer[8];
                    break;
                }
            case 33:
                this.stats = new int[5];
                this.flags = dataBuffer[4];
                this.depth = dataBuffer[5];
                // This ORs onto the record's flags. 2060 sets bits 2, 3 and 11.
                this.flags |= 2060;
                break;
            case 34:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.flags = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.depth = dataBuffer[11];
                break;
            case 35:
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats = new int[9];
                this.stats[0] = dataBuffer[5];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[9];
                this.stats[3] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[5] = dataBuffer[12];
                this.stats[6] = dataBuffer[13];
                this.stats[7] = dataBuffer[14];
                this.stats[8] = 500;
                break;
            case 36:
                this.stats = new int[11];
                this.stats[0] = GameScreen.codeTable[dataBuffer[4]];
                value1 = this.stats[0];
                value0 = dataBuffer[5];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[14];
                this.stats[9] = dataBuffer[15];
                if (this.stats[9] == 1) {
                    // Like scrollX for type 15, this is a global count that rises once per loaded
                    // type-36 actor with stats[9] equal to 1.
                    GameScreen.scrollY++;
                }
                break;
            case 37:
                this.stats = new int[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                // 2052 sets bits 2 and 11 on top of the record's flags. It must follow the
                // assignment above, or the assignment would wipe it.
                addFlags(2052);
                this.depth = dataBuffer[6];
                GameScreen.applyClipRect(this.bounds3);
                break;
            case 38:
                this.stats = new int[3];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[9];
                this.stats[0] = GameScreen.colHeights[dataBuffer[8]];
                value1 = this.stats[0];
                this.age = dataBuffer[10];
                break;
            case 39:
                this.stats = new int[12];
                this.stats[0] = GameScreen.codeTable[dataBuffer[4]];
                value1 = this.stats[0];
                this.flags = dataBuffer[8];
                this.depth = dataBuffer[9];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = this.stats[5];
                this.stats[4] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.age = this.stats[7];
                this.stats[8] = dataBuffer[13];
                break;
            case 100:
                this.flags = dataBuffer[6];
                this.stats = new int[9];
                this.stats[0] = dataBuffer[7];
                this.stats[1] = dataBuffer[4];
                this.stats[2] = dataBuffer[5];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.stats[8] = dataBuffer[13];
                // countdown is static, so the last type-100 record loaded sets it for every actor.
                countdown = 2000;
                break;
            case 101:
                this.stats = new int[2];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.flags = dataBuffer[5];
                break;
            case 102:
                GridNode node = new GridNode(this.posX, this.posY);
                node.id = this.uid;
                node.kind = dataBuffer[4];
                node.rangeStart = dataBuffer[5];
                node.rangeEnd = dataBuffer[6];
                node.delay = dataBuffer[7];
                node.direction = dataBuffer[8];
                // The multiply is done before the integer division, then the result is shifted to
                // fixed point. A record value of 3 gives 120 / 20 = 6, and 6 << 8 = 1536.
                node.speed = ((dataBuffer[9] * 40) / 20) << 8;
                // Type 102 only queues a node into the shared static effectQueue and sets neither
                // stats nor a sprite. objectCount is the next free slot. With 1000 slots, the
                // 1001st such record throws here, outside the try below.
                effectQueue[objectCount++] = node;
                break;
            case 103:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[3] = dataBuffer[8];
                this.stats[2] = dataBuffer[7];
                this.flags = dataBuffer[4];
                break;
            case 104:
                this.stats = new int[17];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                // stats[3] and stats[4] start from the same record value, as do stats[8] and
                // stats[9] below.
                this.stats[4] = dataBuffer[8];
                this.stats[6] = dataBuffer[9];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[7] = dataBuffer[10] & 65535;
                } else {
                    this.stats[7] = dataBuffer[10];
                }
                this.stats[8] = dataBuffer[11];
                this.stats[9] = dataBuffer[11];
                this.stats[10] = dataBuffer[12];
                this.stats[11] = dataBuffer[13];
                this.stats[14] = dataBuffer[14];
                this.stats[15] = dataBuffer[15];
                this.stats[16] = dataBuffer[16];
                this.flags = dataBuffer[6];
                // depth is taken from the record only when stats[2] is 27. Otherwise it keeps its
                // previous value.
                if (this.stats[2] == 27) {
                    this.depth = this.stats[14];
                }
                break;
            case 106:
                this.stats = new int[1];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[5];
                break;
            case 107:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9] << 8;
                this.flags = dataBuffer[5];
                break;
            case 108:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.flags = dataBuffer[4];
                break;
            case 109:
                this.stats = new int[9];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[1] = dataBuffer[7];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[2] = dataBuffer[8] & 65535;
                } else {
                    this.stats[2] = dataBuffer[8];
                }
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[8] = dataBuffer[14];
                this.animation = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                this.animation.setAnim(value0, -1);
                break;
            case 110:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[15];
                this.stats[10] = dataBuffer[16];
                this.stats[11] = dataBuffer[17];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[14];
                this.stats[9] = this.depth;
                // stats[9] keeps the depth from the record, and the actor itself sits one lower. A
                // record depth of 20 gives stats[9] 20 and depth 19.
                this.depth--;
                // Only stats[6] values 0 and 1 create sprites. Any other value leaves this actor
                // without an animation, since types of 100 and up skip the shared sprite block.
                if (this.stats[6] == 1) {
                    this.animation = new Sprite2(GameScreen.sprites2[12], 0, 0);
                    this.animation.setAnim(15, -1);
                    this.state = 2;
                }
                if (this.stats[6] == 0) {
                    if (this.stats[7] == 1) {
                        this.state = 0;
                    } else {
                        this.state = 2;
                    }
                    this.animation = new Sprite2(GameScreen.sprites2[46], 0, 0);
                    this.animation.setAnim(0, 1);
                    // An auxiliary sprite is made only for slots whose record value is not -1.
                    if (this.stats[2] != -1) {
                        this.auxSpriteA = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.auxSpriteA.setAnim(0, 1);
                    }
                    if (this.stats[3] != -1) {
                        this.auxSpriteB = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.auxSpriteB.setAnim(0, 1);
                    }
                    if (this.stats[4] != -1) {
                        this.auxSpriteC = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.auxSpriteC.setAnim(0, 1);
                    }
                }
                break;
            case 111:
                this.stats = new int[8];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[6] = dataBuffer[10];
                this.stats[7] = dataBuffer[11];
                break;
            case 112:
                this.state = 0;
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats = new int[7];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[9];
                this.stats[3] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[5] = dataBuffer[12];
                this.stats[6] = dataBuffer[13];
                this.animation = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.animation.setAnim(dataBuffer[4], -1);
                this.auxSpriteA = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.auxSpriteB = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.auxSpriteC = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.auxSpriteA.setAnim(124, -1);
                this.auxSpriteB.setAnim(125, -1);
                this.auxSpriteC.setAnim(126, -1);
                break;
            case 113:
                this.stats = new int[4];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                break;
            case 114:
                this.stats = new int[10];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[14];
                this.stats[9] = dataBuffer[15];
                this.animation = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                this.animation.setAnim(145, -1);
                break;
            case 200:
                this.depth = dataBuffer[4];
                // Types 200, 201 and 203 OR into the existing flags and set no stats. 40 sets bits
                // 3 and 5. 1536 sets bits 9 and 10, only for type 200.
                this.flags |= 40;
                this.flags |= 1536;
                break;
            case 201:
                this.depth = dataBuffer[4];
                this.flags |= 40;
                break;
            case 203:
                this.depth = dataBuffer[4];
                this.flags |= 40;
                break;
        }
        try {
            // Only types 0 to 99 that are not isSpecial get the shared sprite. Types 100 and up,
            // and unknown types (set to -1), skip it, which is why cases 109, 110, 112 and 114
            // build their own sprites. value1 is the sprite sheet index, value0 is the animation
            // and value2 is the second setAnim argument. A value1 still below 0 falls back to the
            // per-type default in columnTable.
            if (this.type >= 0 && this.type < 100 && !isSpecial(this.type)) {
                if (value1 < 0) {
                    value1 = GameScreen.columnTable[this.type];
                }
                this.animation = new Sprite2(GameScreen.sprites2[value1], this.screenX, this.screenY);
                this.animation.setAnim(value0, value2);
                // Selectable actors are set facing true and all others false. This runs only when
                // the sprite was built.
                if (isSelectable()) {
                    setFacing(true);
                } else {
                    setFacing(false);
                }
            }
        } catch (Exception e) {
            return;
        }
    }
}
