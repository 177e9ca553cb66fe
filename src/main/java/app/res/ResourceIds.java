/*
 * Holds fixed lookup tables for styled attributes. Each int array is built once when the class is
 * initialized, and the plain int constants give the positions a caller uses to pick an entry out
 * of the array they follow. There are no methods and no changing state, so no call order applies;
 * a caller reads an array and indexes it with the matching constant. A constant is meaningful only
 * against its own array, because the same id often sits at different positions in different
 * arrays. The int constants are compile-time constants, so compiled users hold copies of their
 * values and must be rebuilt after any change here.
 */
package app.res;

/**
 * Styled attribute sets: each array lists attribute resource ids, and the
 * int constants after it are positions of entries within that array.
 */
public final class ResourceIds {

  /**
   * Twenty-nine ids, with no position constants after them, so readers must use literal positions
   * such as 13 for 2130969275. Every array in this class lists its ids in ascending order.
   * Inserting an id into the middle of an array shifts every later entry up by one, and any
   * position constant at or past that point would then select the wrong id.
   */
  public static final int[] STYLEABLE_1 = new int[] {
    2130968690, 2130968702, 2130968703, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895,
    2130968896, 2130968994, 2130969028, 2130969029, 2130969066, 2130969275, 2130969284, 2130969290,
    2130969297, 2130969308, 2130969324, 2130969346, 2130969522, 2130969618, 2130969705, 2130969720,
    2130969721, 2130970055, 2130970059, 2130970169, 2130970182
  };
  /**
   * Single-entry array, so 0 is its only valid position. Its id is also the first entry of
   * STYLEABLE_40 and STYLEABLE_62. Those are separate array objects, so each holds its own copy of
   * the value.
   */
  public static final int[] STYLEABLE_2 = new int[] {
    16842931
  };
  /**
   * Also a single entry. The same id is at position 11 of STYLEABLE_35, so a position taken from
   * that array would be out of bounds here.
   */
  public static final int[] STYLEABLE_3 = new int[] {
    16843071
  };
  /**
   * Length zero: any index throws ArrayIndexOutOfBoundsException, and a loop over it runs no
   * iterations. No position constants are declared for it, and none could be valid.
   */
  public static final int[] STYLEABLE_4 = new int[0];
  /**
   * The first two ids match positions 0 and 1 of STYLEABLE_1, but the shared id 2130969275 is at
   * position 3 here and at 13 there. Positions therefore cannot be carried from one array to
   * another, even when the arrays overlap.
   */
  public static final int[] STYLEABLE_5 = new int[] {
    2130968690, 2130968702, 2130968843, 2130969275, 2130970059, 2130970182
  };
  /**
   * Two ids with no named positions; 2130969133 is at 0 and 2130969331 is at 1.
   */
  public static final int[] STYLEABLE_6 = new int[] {
    2130969133, 2130969331
  };
  public static final int[] STYLEABLE_7 = new int[] {
    16842994, 2130968758, 2130968759, 2130969492, 2130969493, 2130969613, 2130969957, 2130969963
  };
  /**
   * Same six ids in the same order as STYLEABLE_111, but built by a separate array creation
   * expression. The two references are not ==, and Arrays.equals on them returns true.
   */
  public static final int[] STYLEABLE_8 = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  public static final int[] STYLEABLE_9 = new int[] {
    16842960, 16843161
  };
  public static final int[] STYLEABLE_10 = new int[] {
    16843161, 16843849, 16843850, 16843851
  };
  /**
   * Eight ids with no position constants. 2130969066 is at position 3 here; the same id is at 12
   * in STYLEABLE_1 and at 1 in STYLEABLE_21.
   */
  public static final int[] STYLEABLE_11 = new int[] {
    16842964, 16843919, 16844096, 2130969066, 2130969134, 2130969465, 2130969466, 2130970045
  };
  public static final int[] STYLEABLE_12 = new int[] {
    2130970037, 2130970038, 2130970042, 2130970043
  };
  /**
   * First array followed by named positions. Each constant equals the index of one entry, so
   * STYLEABLE_13[STYLEABLE_13_INDEX_1] reads 2130969462.
   */
  public static final int[] STYLEABLE_13 = new int[] {
    2130969461, 2130969462
  };
  /**
   * Selects 2130969461. Because this is a static final int with a literal initializer, its value
   * is copied into using classes when they are compiled.
   */
  public static final int STYLEABLE_13_INDEX_0 = 0;
  public static final int STYLEABLE_13_INDEX_1 = 1;
  public static final int[] STYLEABLE_14 = new int[] {
    16843033, 2130970025, 2130970166, 2130970168
  };
  public static final int[] STYLEABLE_15 = new int[] {
    16843074, 2130970161, 2130970162, 2130970163
  };
  /**
   * Seven ids with no named positions, starting at 16842804. That same first id opens STYLEABLE_17
   * and STYLEABLE_26.
   */
  public static final int[] STYLEABLE_16 = new int[] {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  public static final int[] STYLEABLE_17 = new int[] {
    16842804, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130969041, 2130969042,
    2130969043, 2130969044, 2130969046, 2130969047, 2130969048, 2130969049, 2130969186, 2130969212,
    2130969221, 2130969370, 2130969472, 2130970110, 2130970139
  };
  /**
   * The longest array without position constants. Any reader depends on raw numeric positions,
   * which move if an id is added or removed before them.
   */
  public static final int[] STYLEABLE_18 = new int[] {
    16842839, 16842926, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604,
    2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968613,
    2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621,
    2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628, 2130968629,
    2130968634, 2130968646, 2130968647, 2130968648, 2130968649, 2130968680, 2130968727, 2130968750,
    2130968751, 2130968752, 2130968753, 2130968754, 2130968761, 2130968762, 2130968794, 2130968803,
    2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968864,
    2130968865, 2130968872, 2130968907, 2130969017, 2130969022, 2130969023, 2130969034, 2130969036,
    2130969052, 2130969053, 2130969060, 2130969061, 2130969062, 2130969290, 2130969319, 2130969488,
    2130969489, 2130969490, 2130969491, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
    2130969499, 2130969500, 2130969501, 2130969502, 2130969663, 2130969664, 2130969665, 2130969704,
    2130969706, 2130969735, 2130969739, 2130969740, 2130969741, 2130969894, 2130969897, 2130969902,
    2130969903, 2130970018, 2130970019, 2130970072, 2130970121, 2130970123, 2130970124, 2130970125,
    2130970127, 2130970128, 2130970129, 2130970130, 2130970134, 2130970135, 2130970186, 2130970187,
    2130970188, 2130970189, 2130970250, 2130970277, 2130970278, 2130970279, 2130970280, 2130970281,
    2130970282, 2130970283, 2130970284, 2130970285, 2130970286
  };
  /**
   * Seven ids, with a constant for each of positions 0 to 6, so the constants cover the whole
   * array with no gaps.
   */
  public static final int[] STYLEABLE_19 = new int[] {
    2130968691, 2130968707, 2130968709, 2130969305, 2130969561, 2130969634, 2130970246
  };
  public static final int STYLEABLE_19_INDEX_0 = 0;
  public static final int STYLEABLE_19_INDEX_1 = 1;
  public static final int STYLEABLE_19_INDEX_2 = 2;
  public static final int STYLEABLE_19_INDEX_3 = 3;
  public static final int STYLEABLE_19_INDEX_4 = 4;
  public static final int STYLEABLE_19_INDEX_5 = 5;
  /**
   * The last valid position: the array length is 7, so 6 selects 2130970246, and 7 would throw.
   */
  public static final int STYLEABLE_19_INDEX_6 = 6;
  public static final int[] STYLEABLE_20 = new int[] {
    16843065, 2130969282, 2130969325, 2130969576, 2130969945, 2130969947, 2130970197, 2130970200,
    2130970202
  };
  public static final int[] STYLEABLE_21 = new int[] {
    2130968704, 2130969066, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969285,
    2130969656, 2130969658, 2130969659
  };
  /**
   * One id, so its only constant below is 0.
   */
  public static final int[] STYLEABLE_22 = new int[] {
    2130969341
  };
  public static final int STYLEABLE_22_INDEX_0 = 0;
  /**
   * Eighteen ids, with named positions 0 to 16 only. The final entry, 2130969913 at position 17,
   * can only be reached with a literal index.
   */
  public static final int[] STYLEABLE_23 = new int[] {
    16843039, 16843840, 2130968704, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
    2130968722, 2130968723, 2130968724, 2130969246, 2130969656, 2130969658, 2130969659, 2130969662,
    2130969910, 2130969913
  };
  /**
   * Selects 16843039, the lowest id in this array; ascending order puts it first.
   */
  public static final int STYLEABLE_23_INDEX_0 = 0;
  public static final int STYLEABLE_23_INDEX_1 = 1;
  public static final int STYLEABLE_23_INDEX_2 = 2;
  public static final int STYLEABLE_23_INDEX_3 = 3;
  public static final int STYLEABLE_23_INDEX_4 = 4;
  public static final int STYLEABLE_23_INDEX_5 = 5;
  public static final int STYLEABLE_23_INDEX_6 = 6;
  public static final int STYLEABLE_23_INDEX_7 = 7;
  public static final int STYLEABLE_23_INDEX_8 = 8;
  public static final int STYLEABLE_23_INDEX_9 = 9;
  public static final int STYLEABLE_23_INDEX_10 = 10;
  public static final int STYLEABLE_23_INDEX_11 = 11;
  public static final int STYLEABLE_23_INDEX_12 = 12;
  public static final int STYLEABLE_23_INDEX_13 = 13;
  public static final int STYLEABLE_23_INDEX_14 = 14;
  public static final int STYLEABLE_23_INDEX_15 = 15;
  /**
   * Selects 2130969910. The same id is at position 37 of STYLEABLE_26 and at 55 of STYLEABLE_120,
   * which shows why each constant pairs with only one array.
   */
  public static final int STYLEABLE_23_INDEX_16 = 16;
  public static final int[] STYLEABLE_24 = new int[] {
    2130968653
  };
  public static final int[] STYLEABLE_25 = new int[] {
    16843071, 16843072, 2130968779, 2130968780, 2130968781, 2130968783, 2130968784, 2130968785,
    2130968897, 2130968898, 2130968900, 2130968901, 2130968903
  };
  /**
   * Forty-two ids, counted by rows as 9 + 8 + 8 + 8 + 8 + 1. Constants follow for every position
   * from 0 to 41 except 2 and 38.
   */
  public static final int[] STYLEABLE_26 = new int[] {
    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968797, 2130968798,
    2130968801, 2130968802, 2130968804, 2130968805, 2130968806, 2130968808, 2130968809, 2130968810,
    2130968811, 2130968812, 2130968813, 2130968814, 2130968819, 2130968820, 2130968821, 2130968823,
    2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130969079,
    2130969283, 2130969309, 2130969313, 2130969768, 2130969910, 2130969913, 2130969953, 2130970136,
    2130970141
  };
  public static final int STYLEABLE_26_INDEX_0 = 0;
  public static final int STYLEABLE_26_INDEX_1 = 1;
  /**
   * Named positions jump from 1 to 3. Position 2, which holds 16842904, has no constant.
   */
  public static final int STYLEABLE_26_INDEX_3 = 3;
  public static final int STYLEABLE_26_INDEX_4 = 4;
  public static final int STYLEABLE_26_INDEX_5 = 5;
  public static final int STYLEABLE_26_INDEX_6 = 6;
  /**
   * Selects 2130968797, the first entry of this array above the 16843xxx range, after seven lower
   * ids.
   */
  public static final int STYLEABLE_26_INDEX_7 = 7;
  public static final int STYLEABLE_26_INDEX_8 = 8;
  public static final int STYLEABLE_26_INDEX_9 = 9;
  public static final int STYLEABLE_26_INDEX_10 = 10;
  public static final int STYLEABLE_26_INDEX_11 = 11;
  public static final int STYLEABLE_26_INDEX_12 = 12;
  public static final int STYLEABLE_26_INDEX_13 = 13;
  public static final int STYLEABLE_26_INDEX_14 = 14;
  public static final int STYLEABLE_26_INDEX_15 = 15;
  public static final int STYLEABLE_26_INDEX_16 = 16;
  public static final int STYLEABLE_26_INDEX_17 = 17;
  public static final int STYLEABLE_26_INDEX_18 = 18;
  public static final int STYLEABLE_26_INDEX_19 = 19;
  public static final int STYLEABLE_26_INDEX_20 = 20;
  public static final int STYLEABLE_26_INDEX_21 = 21;
  public static final int STYLEABLE_26_INDEX_22 = 22;
  public static final int STYLEABLE_26_INDEX_23 = 23;
  public static final int STYLEABLE_26_INDEX_24 = 24;
  public static final int STYLEABLE_26_INDEX_25 = 25;
  public static final int STYLEABLE_26_INDEX_26 = 26;
  public static final int STYLEABLE_26_INDEX_27 = 27;
  public static final int STYLEABLE_26_INDEX_28 = 28;
  public static final int STYLEABLE_26_INDEX_29 = 29;
  public static final int STYLEABLE_26_INDEX_30 = 30;
  public static final int STYLEABLE_26_INDEX_31 = 31;
  public static final int STYLEABLE_26_INDEX_32 = 32;
  public static final int STYLEABLE_26_INDEX_33 = 33;
  public static final int STYLEABLE_26_INDEX_34 = 34;
  public static final int STYLEABLE_26_INDEX_35 = 35;
  public static final int STYLEABLE_26_INDEX_36 = 36;
  public static final int STYLEABLE_26_INDEX_37 = 37;
  /**
   * Named positions jump from 37 to 39. Position 38 holds 2130969913 and has no constant.
   */
  public static final int STYLEABLE_26_INDEX_39 = 39;
  public static final int STYLEABLE_26_INDEX_40 = 40;
  /**
   * The last valid position: 41 selects 2130970141, since the array length is 42.
   */
  public static final int STYLEABLE_26_INDEX_41 = 41;
  /**
   * Seven ids, with a constant for each of positions 0 to 6. 2130969904 and 2130969965 also appear
   * in STYLEABLE_69, at positions 1 and 2 there instead of 4 and 6.
   */
  public static final int[] STYLEABLE_27 = new int[] {
    2130968796, 2130968815, 2130968816, 2130968817, 2130969904, 2130969964, 2130969965
  };
  public static final int STYLEABLE_27_INDEX_0 = 0;
  public static final int STYLEABLE_27_INDEX_1 = 1;
  public static final int STYLEABLE_27_INDEX_2 = 2;
  public static final int STYLEABLE_27_INDEX_3 = 3;
  public static final int STYLEABLE_27_INDEX_4 = 4;
  public static final int STYLEABLE_27_INDEX_5 = 5;
  public static final int STYLEABLE_27_INDEX_6 = 6;
  public static final int[] STYLEABLE_28 = new int[] {
    2130969326, 2130969328, 2130969329
  };
  public static final int[] STYLEABLE_29 = new int[] {
    2130968832, 2130968835
  };
  /**
   * Two positions into STYLEABLE_29: 0 selects 2130968832 and 1 selects 2130968835.
   */
  public static final int STYLEABLE_29_INDEX_0 = 0;
  public static final int STYLEABLE_29_INDEX_1 = 1;
  public static final int[] STYLEABLE_30 = new int[] {
    2130968833, 2130969553, 2130969905
  };
  /**
   * Three positions into STYLEABLE_30. Index 0 selects 2130968833, and 2130969553 at index 1 is
   * also the only entry of STYLEABLE_97.
   */
  public static final int STYLEABLE_30_INDEX_0 = 0;
  public static final int STYLEABLE_30_INDEX_1 = 1;
  public static final int STYLEABLE_30_INDEX_2 = 2;
  public static final int[] STYLEABLE_31 = new int[] {
    2130968847, 2130968848, 2130968904, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
    2130969141, 2130969142, 2130969565, 2130969888, 2130969890, 2130970046, 2130970169, 2130970171,
    2130970172, 2130970185
  };
  public static final int[] STYLEABLE_32 = new int[] {
    2130969390, 2130969391
  };
  public static final int[] STYLEABLE_33 = new int[] {
    16843173, 16843551, 2130968655
  };
  public static final int[] STYLEABLE_34 = new int[] {
    16843015, 2130968756, 2130968764, 2130968765
  };
  /**
   * A long array that shares its run of ids from 2130969395 to 2130969448 with STYLEABLE_36,
   * STYLEABLE_38 and STYLEABLE_60. Their leading entries differ in number, so that run starts at a
   * different position in each array.
   */
  public static final int[] STYLEABLE_35 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
    16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968660, 2130968711,
    2130968712, 2130968713, 2130968792, 2130968887, 2130969040, 2130969192, 2130969193, 2130969194,
    2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
    2130969203, 2130969204, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969395,
    2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
    2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
    2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419,
    2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427,
    2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435,
    2130969436, 2130969438, 2130969439, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447,
    2130969448, 2130969607, 2130969608, 2130969675, 2130969682, 2130970206, 2130970208, 2130970251
  };
  public static final int[] STYLEABLE_36 = new int[] {
    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
    16843071, 16843072, 16843699, 16843700, 16843840, 2130968711, 2130968712, 2130968713, 2130968792,
    2130968884, 2130968887, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
    2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969206,
    2130969207, 2130969208, 2130969209, 2130969210, 2130969383, 2130969395, 2130969396, 2130969397,
    2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405,
    2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413,
    2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421,
    2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429,
    2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969438,
    2130969439, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969456
  };
  public static final int[] STYLEABLE_37 = new int[] {
    2130968889, 2130969687
  };
  /**
   * Close to STYLEABLE_35 but with extra ids such as 16843189 and 16843190, which push every later
   * entry to a higher position than in STYLEABLE_35.
   */
  public static final int[] STYLEABLE_38 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
    2130968660, 2130968711, 2130968712, 2130968713, 2130968792, 2130968887, 2130969013, 2130969040,
    2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
    2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969206, 2130969207, 2130969208,
    2130969209, 2130969210, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400,
    2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
    2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416,
    2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424,
    2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432,
    2130969433, 2130969434, 2130969435, 2130969436, 2130969438, 2130969439, 2130969443, 2130969444,
    2130969445, 2130969446, 2130969447, 2130969448, 2130969607, 2130969608, 2130969675, 2130969682,
    2130970206, 2130970208
  };
  public static final int[] STYLEABLE_39 = new int[] {
    2130969365, 2130970044
  };
  public static final int[] STYLEABLE_40 = new int[] {
    16842931, 2130969387, 2130969388, 2130969389, 2130969437, 2130969450, 2130969451
  };
  public static final int[] STYLEABLE_41 = new int[] {
    2130968679, 2130968980, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968995,
    2130968996
  };
  public static final int[] STYLEABLE_42 = new int[] {
    2130968673, 2130968676, 2130968710, 2130968850, 2130969045, 2130969243, 2130970017, 2130970146
  };
  public static final int[] STYLEABLE_43 = new int[] {
    2130968846, 2130969066, 2130969143, 2130969283, 2130969953, 2130969959
  };
  public static final int[] STYLEABLE_44 = new int[] {
    2130968714, 2130968715
  };
  /**
   * Selects 2130968714, the same id that STYLEABLE_46 holds at its position 0.
   */
  public static final int STYLEABLE_44_INDEX_0 = 0;
  public static final int STYLEABLE_44_INDEX_1 = 1;
  /**
   * Seventeen ids with named positions 0 to 12, 15 and 16. Positions 13 and 14 hold 2130969910 and
   * 2130969913 and have no constants.
   */
  public static final int[] STYLEABLE_45 = new int[] {
    16842766, 2130968704, 2130968705, 2130968726, 2130969066, 2130969079, 2130969150, 2130969151,
    2130969283, 2130969306, 2130969563, 2130969718, 2130969768, 2130969910, 2130969913, 2130969953,
    2130970235
  };
  public static final int STYLEABLE_45_INDEX_0 = 0;
  public static final int STYLEABLE_45_INDEX_1 = 1;
  public static final int STYLEABLE_45_INDEX_2 = 2;
  public static final int STYLEABLE_45_INDEX_3 = 3;
  public static final int STYLEABLE_45_INDEX_4 = 4;
  public static final int STYLEABLE_45_INDEX_5 = 5;
  public static final int STYLEABLE_45_INDEX_6 = 6;
  public static final int STYLEABLE_45_INDEX_7 = 7;
  public static final int STYLEABLE_45_INDEX_8 = 8;
  public static final int STYLEABLE_45_INDEX_9 = 9;
  public static final int STYLEABLE_45_INDEX_10 = 10;
  public static final int STYLEABLE_45_INDEX_11 = 11;
  public static final int STYLEABLE_45_INDEX_12 = 12;
  /**
   * Named positions jump from 12 to 15. Here 15 selects 2130969953, and 16 selects the last entry,
   * 2130970235.
   */
  public static final int STYLEABLE_45_INDEX_15 = 15;
  public static final int STYLEABLE_45_INDEX_16 = 16;
  public static final int[] STYLEABLE_46 = new int[] {
    2130968714
  };
  /**
   * The only valid position in STYLEABLE_46.
   */
  public static final int STYLEABLE_46_INDEX_0 = 0;
  public static final int[] STYLEABLE_47 = new int[] {
    2130969355, 2130969473
  };
  public static final int STYLEABLE_47_INDEX_0 = 0;
  public static final int STYLEABLE_47_INDEX_1 = 1;
  public static final int[] STYLEABLE_48 = new int[] {
    2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219
  };
  public static final int[] STYLEABLE_49 = new int[] {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130969211, 2130969220, 2130969221, 2130969222,
    2130970220
  };
  public static final int[] STYLEABLE_50 = new int[] {
    16843017, 16843264, 2130969223
  };
  /**
   * Three constants, one for each entry of STYLEABLE_50, so 2 selects 2130969223, the last one.
   */
  public static final int STYLEABLE_50_INDEX_0 = 0;
  public static final int STYLEABLE_50_INDEX_1 = 1;
  public static final int STYLEABLE_50_INDEX_2 = 2;
  public static final int[] STYLEABLE_51 = new int[] {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
    16844049, 16844050, 16844051
  };
  public static final int[] STYLEABLE_52 = new int[] {
    16843173, 16844052
  };
  public static final int[] STYLEABLE_53 = new int[] {
    2130968657, 2130968748, 2130968905, 2130968958, 2130969654, 2130969787, 2130969814, 2130969851,
    2130970257
  };
  public static final int[] STYLEABLE_54 = new int[] {
    2130969656, 2130969658, 2130969659, 2130969662
  };
  public static final int[] STYLEABLE_55 = new int[] {
    16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840, 2130968979, 2130969236, 2130969607, 2130969609, 2130970206, 2130970208
  };
  /**
   * STYLEABLE_56 and STYLEABLE_58 share their first sixteen ids and differ only in the tail.
   * STYLEABLE_58 adds 2130970261 ahead of the ids from 2130970262 onward, so those ids sit one
   * position later there than here.
   */
  public static final int[] STYLEABLE_56 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130968979, 2130969236, 2130969607, 2130969609, 2130970206, 2130970208, 2130970262,
    2130970263, 2130970264, 2130970265
  };
  public static final int[] STYLEABLE_57 = new int[] {
    2130968979, 2130969040, 2130969236, 2130969363, 2130969609, 2130969675, 2130969677, 2130969678,
    2130969679, 2130969680, 2130969997, 2130970206
  };
  public static final int[] STYLEABLE_58 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130968979, 2130969236, 2130969607, 2130969609, 2130970206, 2130970208, 2130970261,
    2130970262, 2130970263, 2130970264
  };
  public static final int[] STYLEABLE_59 = new int[] {
    2130969236, 2130969609, 2130969610, 2130969611, 2130969640, 2130969643, 2130969644, 2130970210,
    2130970211, 2130970212
  };
  public static final int[] STYLEABLE_60 = new int[] {
    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
    2130968711, 2130968712, 2130968713, 2130968792, 2130968887, 2130969395, 2130969396, 2130969397,
    2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405,
    2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413,
    2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421,
    2130969422, 2130969423, 2130969424, 2130969425, 2130969427, 2130969428, 2130969429, 2130969430,
    2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969438, 2130969439,
    2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969562, 2130969568,
    2130969575, 2130969579
  };
  public static final int[] STYLEABLE_61 = new int[] {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130969029, 2130969035, 2130969569, 2130969951
  };
  public static final int[] STYLEABLE_62 = new int[] {
    16842931, 16842996, 16842997, 16843137
  };
  public static final int[] STYLEABLE_63 = new int[] {
    2130969323, 2130969327
  };
  public static final int[] STYLEABLE_64 = new int[] {
    16843436, 16843437
  };
  public static final int[] STYLEABLE_65 = new int[] {
    2130968696, 2130968697, 2130968698, 2130968699
  };
  public static final int[] STYLEABLE_66 = new int[] {
    2130969530, 2130969531, 2130969532, 2130969533, 2130969534
  };
  public static final int[] STYLEABLE_67 = new int[] {
    16843296
  };
  /**
   * The only valid position in STYLEABLE_67, selecting 16843296.
   */
  public static final int STYLEABLE_67_INDEX_0 = 0;
  /**
   * Twenty-one ids with named positions 0 to 16, 19 and 20. Positions 17 and 18 hold 2130969910
   * and 2130969913 and have no constants.
   */
  public static final int[] STYLEABLE_68 = new int[] {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968704, 2130968705, 2130968914,
    2130969066, 2130969308, 2130969310, 2130969311, 2130969312, 2130969314, 2130969315, 2130969768,
    2130969910, 2130969913, 2130970051, 2130970052
  };
  public static final int STYLEABLE_68_INDEX_0 = 0;
  public static final int STYLEABLE_68_INDEX_1 = 1;
  public static final int STYLEABLE_68_INDEX_2 = 2;
  public static final int STYLEABLE_68_INDEX_3 = 3;
  public static final int STYLEABLE_68_INDEX_4 = 4;
  public static final int STYLEABLE_68_INDEX_5 = 5;
  public static final int STYLEABLE_68_INDEX_6 = 6;
  public static final int STYLEABLE_68_INDEX_7 = 7;
  public static final int STYLEABLE_68_INDEX_8 = 8;
  public static final int STYLEABLE_68_INDEX_9 = 9;
  public static final int STYLEABLE_68_INDEX_10 = 10;
  public static final int STYLEABLE_68_INDEX_11 = 11;
  public static final int STYLEABLE_68_INDEX_12 = 12;
  public static final int STYLEABLE_68_INDEX_13 = 13;
  public static final int STYLEABLE_68_INDEX_14 = 14;
  public static final int STYLEABLE_68_INDEX_15 = 15;
  public static final int STYLEABLE_68_INDEX_16 = 16;
  /**
   * Named positions jump from 16 to 19. Index 19 selects 2130970051, and 20 selects the last
   * entry, 2130970052.
   */
  public static final int STYLEABLE_68_INDEX_19 = 19;
  public static final int STYLEABLE_68_INDEX_20 = 20;
  public static final int[] STYLEABLE_69 = new int[] {
    2130968795, 2130969904, 2130969965
  };
  public static final int STYLEABLE_69_INDEX_0 = 0;
  public static final int STYLEABLE_69_INDEX_1 = 1;
  public static final int STYLEABLE_69_INDEX_2 = 2;
  /**
   * Ten ids. Named positions exist for 1 to 4 and 6 to 9, but not for 0 (16843277) or 5
   * (2130969623).
   */
  public static final int[] STYLEABLE_70 = new int[] {
    16843277, 2130969002, 2130969003, 2130969004, 2130969005, 2130969623, 2130969738, 2130970287,
    2130970288, 2130970289
  };
  /**
   * The first named position of this array is 1, not 0.
   */
  public static final int STYLEABLE_70_INDEX_1 = 1;
  public static final int STYLEABLE_70_INDEX_2 = 2;
  public static final int STYLEABLE_70_INDEX_3 = 3;
  public static final int STYLEABLE_70_INDEX_4 = 4;
  public static final int STYLEABLE_70_INDEX_6 = 6;
  public static final int STYLEABLE_70_INDEX_7 = 7;
  public static final int STYLEABLE_70_INDEX_8 = 8;
  public static final int STYLEABLE_70_INDEX_9 = 9;
  /**
   * Ten ids, with a constant for every position from 0 to 9.
   */
  public static final int[] STYLEABLE_71 = new int[] {
    16843191, 16843192, 16843193, 16843194, 2130969339, 2130969348, 2130969349, 2130969356,
    2130969357, 2130969361
  };
  public static final int STYLEABLE_71_INDEX_0 = 0;
  public static final int STYLEABLE_71_INDEX_1 = 1;
  public static final int STYLEABLE_71_INDEX_2 = 2;
  public static final int STYLEABLE_71_INDEX_3 = 3;
  public static final int STYLEABLE_71_INDEX_4 = 4;
  public static final int STYLEABLE_71_INDEX_5 = 5;
  public static final int STYLEABLE_71_INDEX_6 = 6;
  public static final int STYLEABLE_71_INDEX_7 = 7;
  public static final int STYLEABLE_71_INDEX_8 = 8;
  public static final int STYLEABLE_71_INDEX_9 = 9;
  public static final int[] STYLEABLE_72 = new int[] {
    16843237, 2130968782, 2130968797, 2130968799, 2130968800, 2130968801, 2130969768, 2130969910,
    2130969913, 2130970039, 2130970051, 2130970052
  };
  public static final int[] STYLEABLE_73 = new int[] {
    2130968764, 2130970237
  };
  public static final int STYLEABLE_73_INDEX_0 = 0;
  public static final int STYLEABLE_73_INDEX_1 = 1;
  /**
   * Same two ids in the same order as STYLEABLE_73, so the constant values match too. The arrays
   * are still distinct objects, so reference comparison tells them apart.
   */
  public static final int[] STYLEABLE_74 = new int[] {
    2130968764, 2130970237
  };
  public static final int STYLEABLE_74_INDEX_0 = 0;
  public static final int STYLEABLE_74_INDEX_1 = 1;
  public static final int[] STYLEABLE_75 = new int[] {
    2130969910, 2130969913
  };
  public static final int STYLEABLE_75_INDEX_0 = 0;
  public static final int STYLEABLE_75_INDEX_1 = 1;
  public static final int[] STYLEABLE_76 = new int[] {
    16843958, 16844159, 2130969472
  };
  public static final int STYLEABLE_76_INDEX_0 = 0;
  public static final int STYLEABLE_76_INDEX_1 = 1;
  public static final int STYLEABLE_76_INDEX_2 = 2;
  /**
   * Matches STYLEABLE_76 at positions 1 and 2; only position 0 differs (16842804 here, 16843958
   * there). The same index constant values therefore apply in both.
   */
  public static final int[] STYLEABLE_77 = new int[] {
    16842804, 16844159, 2130969472
  };
  public static final int STYLEABLE_77_INDEX_0 = 0;
  public static final int STYLEABLE_77_INDEX_1 = 1;
  public static final int STYLEABLE_77_INDEX_2 = 2;
  public static final int[] STYLEABLE_78 = new int[] {
    2130968834, 2130969364
  };
  /**
   * Three ids, each with a named position below.
   */
  public static final int[] STYLEABLE_79 = new int[] {
    2130969617, 2130970056, 2130970170
  };
  public static final int STYLEABLE_79_INDEX_0 = 0;
  public static final int STYLEABLE_79_INDEX_1 = 1;
  public static final int STYLEABLE_79_INDEX_2 = 2;
  public static final int[] STYLEABLE_80 = new int[] {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };
  public static final int[] STYLEABLE_81 = new int[] {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130968612, 2130968630, 2130968632, 2130968656, 2130968890,
    2130969314, 2130969315, 2130969636, 2130969946, 2130970191
  };
  public static final int[] STYLEABLE_82 = new int[] {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969717, 2130970053
  };
  public static final int[] STYLEABLE_83 = new int[] {
    2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586
  };
  public static final int[] STYLEABLE_84 = new int[] {
    2130968660, 2130969040, 2130969606, 2130969608, 2130969675, 2130970206
  };
  public static final int[] STYLEABLE_85 = new int[] {
    2130969642, 2130969645
  };
  public static final int[] STYLEABLE_86 = new int[] {
    2130968668, 2130968961, 2130969383, 2130969592, 2130969607, 2130969954
  };
  public static final int[] STYLEABLE_87 = new int[] {
    2130969006, 2130969384
  };
  public static final int[] STYLEABLE_88 = new int[] {
    2130970105, 2130970106, 2130970107
  };
  /**
   * Eleven ids, with a constant for every position from 0 to 10. 2130969361 sits at position 8
   * here but at 19 in STYLEABLE_91.
   */
  public static final int[] STYLEABLE_89 = new int[] {
    2130968704, 2130969066, 2130969338, 2130969343, 2130969344, 2130969347, 2130969359, 2130969360,
    2130969361, 2130969368, 2130969571
  };
  public static final int STYLEABLE_89_INDEX_0 = 0;
  public static final int STYLEABLE_89_INDEX_1 = 1;
  public static final int STYLEABLE_89_INDEX_2 = 2;
  public static final int STYLEABLE_89_INDEX_3 = 3;
  public static final int STYLEABLE_89_INDEX_4 = 4;
  public static final int STYLEABLE_89_INDEX_5 = 5;
  public static final int STYLEABLE_89_INDEX_6 = 6;
  public static final int STYLEABLE_89_INDEX_7 = 7;
  public static final int STYLEABLE_89_INDEX_8 = 8;
  public static final int STYLEABLE_89_INDEX_9 = 9;
  public static final int STYLEABLE_89_INDEX_10 = 10;
  public static final int[] STYLEABLE_90 = new int[] {
    2130969274, 2130969572
  };
  public static final int[] STYLEABLE_91 = new int[] {
    16842964, 16842973, 16843039, 2130969066, 2130969274, 2130969338, 2130969340, 2130969342,
    2130969343, 2130969344, 2130969345, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352,
    2130969353, 2130969354, 2130969358, 2130969361, 2130969571, 2130969910, 2130969913
  };
  public static final int[] STYLEABLE_92 = new int[] {
    2130968830, 2130970103
  };
  public static final int[] STYLEABLE_93 = new int[] {
    2130969037, 2130969038, 2130969039, 2130969471, 2130969558, 2130969567, 2130969612, 2130969621,
    2130969646, 2130970192, 2130970193, 2130970195
  };
  public static final int[] STYLEABLE_94 = new int[] {
    16843126, 16843465, 2130969653
  };
  public static final int[] STYLEABLE_95 = new int[] {
    2130970035
  };
  public static final int[] STYLEABLE_96 = new int[] {
    16842972, 16843551, 2130969426, 2130969607, 2130970251
  };
  public static final int[] STYLEABLE_97 = new int[] {
    2130969553
  };
  /**
   * The only valid position in STYLEABLE_97.
   */
  public static final int STYLEABLE_97_INDEX_0 = 0;
  public static final int[] STYLEABLE_98 = new int[] {
    2130969577, 2130970240
  };
  public static final int[] STYLEABLE_99 = new int[] {
    2130969655, 2130969661
  };
  public static final int[] STYLEABLE_100 = new int[] {
    16842948, 16842987, 16842993, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
    2130969385, 2130969767, 2130970015, 2130970026
  };
  public static final int[] STYLEABLE_101 = new int[] {
    2130969333
  };
  public static final int[] STYLEABLE_102 = new int[] {
    2130968721
  };
  /**
   * The only valid position in STYLEABLE_102, selecting 2130968721.
   */
  public static final int STYLEABLE_102_INDEX_0 = 0;
  public static final int[] STYLEABLE_103 = new int[] {
    16842970, 16843039, 16843296, 16843364, 2130968836, 2130968876, 2130969008, 2130969250,
    2130969316, 2130969382, 2130969731, 2130969732, 2130969892, 2130969893, 2130970054, 2130970063,
    2130970252
  };
  /**
   * Ten consecutive-looking ids, with a named position for each from 0 to 9. 2130968914 is not in
   * the list, so 2130968915 is at position 5 rather than 6.
   */
  public static final int[] STYLEABLE_104 = new int[] {
    2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968915, 2130968916, 2130968917,
    2130968918, 2130968919
  };
  public static final int STYLEABLE_104_INDEX_0 = 0;
  public static final int STYLEABLE_104_INDEX_1 = 1;
  public static final int STYLEABLE_104_INDEX_2 = 2;
  public static final int STYLEABLE_104_INDEX_3 = 3;
  public static final int STYLEABLE_104_INDEX_4 = 4;
  public static final int STYLEABLE_104_INDEX_5 = 5;
  public static final int STYLEABLE_104_INDEX_6 = 6;
  public static final int STYLEABLE_104_INDEX_7 = 7;
  public static final int STYLEABLE_104_INDEX_8 = 8;
  public static final int STYLEABLE_104_INDEX_9 = 9;
  public static final int[] STYLEABLE_105 = new int[] {
    2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130969910,
    2130969913, 2130970051, 2130970052
  };
  public static final int[] STYLEABLE_106 = new int[] {
    16842766, 16842788, 16843078, 16843486, 16843487, 2130969270, 2130969271, 2130969366, 2130969367,
    2130970147, 2130970148, 2130970149, 2130970150, 2130970151, 2130970156, 2130970157, 2130970158,
    2130970164, 2130970197, 2130970198, 2130970199, 2130970201
  };
  public static final int[] STYLEABLE_107 = new int[] {
    2130970012, 2130970013, 2130970014
  };
  /**
   * Eight ids, with a constant for every position from 0 to 7.
   */
  public static final int[] STYLEABLE_108 = new int[] {
    16843039, 2130968631, 2130968661, 2130968700, 2130968704, 2130968705, 2130969066, 2130969559
  };
  public static final int STYLEABLE_108_INDEX_0 = 0;
  public static final int STYLEABLE_108_INDEX_1 = 1;
  public static final int STYLEABLE_108_INDEX_2 = 2;
  public static final int STYLEABLE_108_INDEX_3 = 3;
  public static final int STYLEABLE_108_INDEX_4 = 4;
  public static final int STYLEABLE_108_INDEX_5 = 5;
  public static final int STYLEABLE_108_INDEX_6 = 6;
  public static final int STYLEABLE_108_INDEX_7 = 7;
  public static final int[] STYLEABLE_109 = new int[] {
    16842930, 16843126, 16843131, 16843362, 2130969705
  };
  public static final int[] STYLEABLE_110 = new int[] {
    16842960, 2130968888
  };
  /**
   * Same contents as STYLEABLE_8 but a separate array object.
   */
  public static final int[] STYLEABLE_111 = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  public static final int[] STYLEABLE_112 = new int[] {
    16843161
  };
  public static final int[] STYLEABLE_113 = new int[] {
    2130969009
  };
  public static final int[] STYLEABLE_114 = new int[] {
    16843044, 16843045, 16843074, 2130969956, 2130970024, 2130970070, 2130970071, 2130970073,
    2130970152, 2130970153, 2130970154, 2130970196, 2130970203, 2130970204
  };
  public static final int[] STYLEABLE_115 = new int[] {
    2130970237
  };
  public static final int[] STYLEABLE_116 = new int[] {
    16842754, 16842994, 16843087
  };
  /**
   * Three constants, one per entry of STYLEABLE_116, from 16842754 at 0 to 16843087 at 2.
   */
  public static final int STYLEABLE_116_INDEX_0 = 0;
  public static final int STYLEABLE_116_INDEX_1 = 1;
  public static final int STYLEABLE_116_INDEX_2 = 2;
  /**
   * Twenty-six ids, with a named position for each. Position cannot be found by subtracting the
   * first id: 2130970099 is not listed, so 2130970100 is at position 23, not 24 (2130970100 minus
   * 2130970076).
   */
  public static final int[] STYLEABLE_117 = new int[] {
    2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083,
    2130970084, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091,
    2130970092, 2130970093, 2130970094, 2130970095, 2130970096, 2130970097, 2130970098, 2130970100,
    2130970101, 2130970102
  };
  public static final int STYLEABLE_117_INDEX_0 = 0;
  public static final int STYLEABLE_117_INDEX_1 = 1;
  public static final int STYLEABLE_117_INDEX_2 = 2;
  public static final int STYLEABLE_117_INDEX_3 = 3;
  public static final int STYLEABLE_117_INDEX_4 = 4;
  public static final int STYLEABLE_117_INDEX_5 = 5;
  public static final int STYLEABLE_117_INDEX_6 = 6;
  public static final int STYLEABLE_117_INDEX_7 = 7;
  public static final int STYLEABLE_117_INDEX_8 = 8;
  public static final int STYLEABLE_117_INDEX_9 = 9;
  public static final int STYLEABLE_117_INDEX_10 = 10;
  public static final int STYLEABLE_117_INDEX_11 = 11;
  public static final int STYLEABLE_117_INDEX_12 = 12;
  public static final int STYLEABLE_117_INDEX_13 = 13;
  public static final int STYLEABLE_117_INDEX_14 = 14;
  public static final int STYLEABLE_117_INDEX_15 = 15;
  public static final int STYLEABLE_117_INDEX_16 = 16;
  public static final int STYLEABLE_117_INDEX_17 = 17;
  public static final int STYLEABLE_117_INDEX_18 = 18;
  public static final int STYLEABLE_117_INDEX_19 = 19;
  public static final int STYLEABLE_117_INDEX_20 = 20;
  public static final int STYLEABLE_117_INDEX_21 = 21;
  public static final int STYLEABLE_117_INDEX_22 = 22;
  public static final int STYLEABLE_117_INDEX_23 = 23;
  public static final int STYLEABLE_117_INDEX_24 = 24;
  public static final int STYLEABLE_117_INDEX_25 = 25;
  /**
   * Sixteen ids with named positions 0 to 10, 12 and 14. Positions 11 (16844165), 13 (2130969221)
   * and 15 (2130970139) have no constants.
   */
  public static final int[] STYLEABLE_118 = new int[] {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130969212, 2130969221, 2130970110, 2130970139
  };
  public static final int STYLEABLE_118_INDEX_0 = 0;
  public static final int STYLEABLE_118_INDEX_1 = 1;
  public static final int STYLEABLE_118_INDEX_2 = 2;
  public static final int STYLEABLE_118_INDEX_3 = 3;
  public static final int STYLEABLE_118_INDEX_4 = 4;
  public static final int STYLEABLE_118_INDEX_5 = 5;
  public static final int STYLEABLE_118_INDEX_6 = 6;
  public static final int STYLEABLE_118_INDEX_7 = 7;
  public static final int STYLEABLE_118_INDEX_8 = 8;
  public static final int STYLEABLE_118_INDEX_9 = 9;
  public static final int STYLEABLE_118_INDEX_10 = 10;
  /**
   * Named positions jump from 10 to 12. Index 12 selects 2130969212, and index 14 below selects
   * 2130970110.
   */
  public static final int STYLEABLE_118_INDEX_12 = 12;
  public static final int STYLEABLE_118_INDEX_14 = 14;
  public static final int[] STYLEABLE_119 = new int[] {
    2130970137
  };
  /**
   * The only valid position in STYLEABLE_119.
   */
  public static final int STYLEABLE_119_INDEX_0 = 0;
  /**
   * Sixty-five ids, counted by rows as 9 + 8 × 7. Named positions run from 0 to 54 and from 57 to
   * 64; positions 55 and 56 hold 2130969910 and 2130969913 and have no constants.
   */
  public static final int[] STYLEABLE_120 = new int[] {
    16842766, 16842906, 16843039, 16843071, 16843088, 2130968736, 2130968737, 2130968738, 2130968739,
    2130968740, 2130968741, 2130968742, 2130968744, 2130968745, 2130968746, 2130968747, 2130968920,
    2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130969071, 2130969072, 2130969073,
    2130969074, 2130969075, 2130969076, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
    2130969125, 2130969126, 2130969135, 2130969277, 2130969279, 2130969280, 2130969281, 2130969286,
    2130969287, 2130969288, 2130969289, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673,
    2130969684, 2130969685, 2130969686, 2130969714, 2130969715, 2130969716, 2130969910, 2130969913,
    2130970029, 2130970030, 2130970031, 2130970032, 2130970033, 2130970060, 2130970061, 2130970062
  };
  public static final int STYLEABLE_120_INDEX_0 = 0;
  public static final int STYLEABLE_120_INDEX_1 = 1;
  public static final int STYLEABLE_120_INDEX_2 = 2;
  public static final int STYLEABLE_120_INDEX_3 = 3;
  public static final int STYLEABLE_120_INDEX_4 = 4;
  public static final int STYLEABLE_120_INDEX_5 = 5;
  public static final int STYLEABLE_120_INDEX_6 = 6;
  public static final int STYLEABLE_120_INDEX_7 = 7;
  public static final int STYLEABLE_120_INDEX_8 = 8;
  public static final int STYLEABLE_120_INDEX_9 = 9;
  public static final int STYLEABLE_120_INDEX_10 = 10;
  public static final int STYLEABLE_120_INDEX_11 = 11;
  public static final int STYLEABLE_120_INDEX_12 = 12;
  public static final int STYLEABLE_120_INDEX_13 = 13;
  public static final int STYLEABLE_120_INDEX_14 = 14;
  public static final int STYLEABLE_120_INDEX_15 = 15;
  public static final int STYLEABLE_120_INDEX_16 = 16;
  public static final int STYLEABLE_120_INDEX_17 = 17;
  public static final int STYLEABLE_120_INDEX_18 = 18;
  public static final int STYLEABLE_120_INDEX_19 = 19;
  public static final int STYLEABLE_120_INDEX_20 = 20;
  public static final int STYLEABLE_120_INDEX_21 = 21;
  public static final int STYLEABLE_120_INDEX_22 = 22;
  public static final int STYLEABLE_120_INDEX_23 = 23;
  public static final int STYLEABLE_120_INDEX_24 = 24;
  public static final int STYLEABLE_120_INDEX_25 = 25;
  public static final int STYLEABLE_120_INDEX_26 = 26;
  public static final int STYLEABLE_120_INDEX_27 = 27;
  public static final int STYLEABLE_120_INDEX_28 = 28;
  public static final int STYLEABLE_120_INDEX_29 = 29;
  public static final int STYLEABLE_120_INDEX_30 = 30;
  public static final int STYLEABLE_120_INDEX_31 = 31;
  public static final int STYLEABLE_120_INDEX_32 = 32;
  public static final int STYLEABLE_120_INDEX_33 = 33;
  public static final int STYLEABLE_120_INDEX_34 = 34;
  public static final int STYLEABLE_120_INDEX_35 = 35;
  public static final int STYLEABLE_120_INDEX_36 = 36;
  public static final int STYLEABLE_120_INDEX_37 = 37;
  public static final int STYLEABLE_120_INDEX_38 = 38;
  public static final int STYLEABLE_120_INDEX_39 = 39;
  public static final int STYLEABLE_120_INDEX_40 = 40;
  public static final int STYLEABLE_120_INDEX_41 = 41;
  public static final int STYLEABLE_120_INDEX_42 = 42;
  public static final int STYLEABLE_120_INDEX_43 = 43;
  public static final int STYLEABLE_120_INDEX_44 = 44;
  public static final int STYLEABLE_120_INDEX_45 = 45;
  public static final int STYLEABLE_120_INDEX_46 = 46;
  public static final int STYLEABLE_120_INDEX_47 = 47;
  public static final int STYLEABLE_120_INDEX_48 = 48;
  public static final int STYLEABLE_120_INDEX_49 = 49;
  public static final int STYLEABLE_120_INDEX_50 = 50;
  public static final int STYLEABLE_120_INDEX_51 = 51;
  public static final int STYLEABLE_120_INDEX_52 = 52;
  public static final int STYLEABLE_120_INDEX_53 = 53;
  public static final int STYLEABLE_120_INDEX_54 = 54;
  /**
   * Named positions jump from 54 to 57. Index 57 selects 2130970029, the first id of the last row.
   */
  public static final int STYLEABLE_120_INDEX_57 = 57;
  public static final int STYLEABLE_120_INDEX_58 = 58;
  public static final int STYLEABLE_120_INDEX_59 = 59;
  public static final int STYLEABLE_120_INDEX_60 = 60;
  public static final int STYLEABLE_120_INDEX_61 = 61;
  public static final int STYLEABLE_120_INDEX_62 = 62;
  public static final int STYLEABLE_120_INDEX_63 = 63;
  /**
   * The last valid position: the array length is 65, so 64 selects 2130970062.
   */
  public static final int STYLEABLE_120_INDEX_64 = 64;
  public static final int[] STYLEABLE_121 = new int[] {
    16842804, 2130969077, 2130969078
  };
  /**
   * Three constants for STYLEABLE_121, one per entry, starting with 16842804.
   */
  public static final int STYLEABLE_121_INDEX_0 = 0;
  public static final int STYLEABLE_121_INDEX_1 = 1;
  public static final int STYLEABLE_121_INDEX_2 = 2;
  /**
   * Thirty ids with no named positions. Several ids from STYLEABLE_1 recur here, such as
   * 2130968891 at position 5 instead of 3.
   */
  public static final int[] STYLEABLE_122 = new int[] {
    16842927, 16843072, 2130968757, 2130968844, 2130968845, 2130968891, 2130968892, 2130968893,
    2130968894, 2130968895, 2130968896, 2130969522, 2130969523, 2130969560, 2130969571, 2130969615,
    2130969616, 2130969705, 2130970055, 2130970057, 2130970058, 2130970169, 2130970174, 2130970175,
    2130970176, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181
  };
  public static final int[] STYLEABLE_123 = new int[] {
    16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968704
  };
  public static final int[] STYLEABLE_124 = new int[] {
    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
    16843770, 16843840
  };
  public static final int[] STYLEABLE_125 = new int[] {
    16842960, 2130968688, 2130968885, 2130968886, 2130969057, 2130969384, 2130969604, 2130969675,
    2130970027, 2130970205, 2130970207
  };
  public static final int[] STYLEABLE_126 = new int[] {
    2130968888, 2130969747, 2130969748, 2130969749, 2130969750
  };
  public static final int[] STYLEABLE_127 = new int[] {
    16842752, 16842970, 2130969657, 2130969660, 2130970143
  };
  public static final int[] STYLEABLE_128 = new int[] {
    16842964, 2130968704, 2130968705
  };
  public static final int[] STYLEABLE_129 = new int[] {
    16842948
  };
  /**
   * Last table in the class. It has three ids and no named positions, so its entries are reached
   * only by literal index 0, 1 or 2.
   */
  public static final int[] STYLEABLE_130 = new int[] {
    16842960, 16842994, 16842995
  };
}
