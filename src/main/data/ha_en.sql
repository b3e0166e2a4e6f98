-- Hausa -> English. IDs in list order; WordOrder is the lower-case word with Const's normalisation;
-- Phonetic marks long vowels, PhoneticOrder writes them doubled in plain letters.
PRAGMA user_version = 1;
CREATE TABLE tbl_Word (ID INTEGER PRIMARY KEY, Word TEXT, WordOrder TEXT, Phonetic TEXT, PhoneticOrder TEXT);
CREATE TABLE tbl_Extension (Word TEXT, Extension TEXT);
CREATE TABLE tbl_Dict (Word TEXT, Desc TEXT, WordDisplay TEXT);
CREATE INDEX Word_Index ON tbl_Word (Word);
CREATE INDEX WordOrder_Index ON tbl_Word (WordOrder);
CREATE INDEX Dict_Word_Index ON tbl_Dict (Word);
INSERT INTO tbl_Word VALUES
(0, 'abinci', 'abinci', 'abinci', 'abinci'),
(1, 'ba', 'ba', 'bā', 'baa'),
(2, 'ɓera', 'bera', 'ɓērā', 'beeraa'),
(3, 'birni', 'birni', 'birnī', 'birnii'),
(4, 'ci', 'ci', 'ci', 'ci'),
(5, 'ɗaki', 'daki', 'ɗākī', 'daakii'),
(6, 'gani', 'gani', 'ganī', 'ganii'),
(7, 'gida', 'gida', 'gidā', 'gidaa'),
(8, 'kare', 'kare', 'karē', 'karee'),
(9, 'ƙasa', 'kasa', 'ƙasā', 'kasaa'),
(10, 'kasuwa', 'kasuwa', 'kasuwā', 'kasuwaa'),
(11, 'littafi', 'littafi', 'littāfī', 'littaafii'),
(12, 'mace', 'mace', 'macē', 'macee'),
(13, 'nama', 'nama', 'nāmā', 'naamaa'),
(14, 'rana', 'rana', 'rānā', 'raanaa'),
(15, 'ruwa', 'ruwa', 'ruwā', 'ruwaa'),
(16, 'sani', 'sani', 'sanī', 'sanii'),
(17, 'sha', 'sha', 'shā', 'shaa'),
(18, 'suna', 'suna', 'sūnā', 'suunaa'),
(19, 'ta''aziyya', 'ta''aziyya', 'ta''aziyyā', 'ta''aziyyaa'),
(20, 'tafi', 'tafi', 'tafi', 'tafi'),
(21, 'tsuntsu', 'tsuntsu', 'tsuntsū', 'tsuntsuu'),
(22, 'uba', 'uba', 'ubā', 'ubaa'),
(23, 'uwa', 'uwa', 'uwā', 'uwaa'),
(24, 'wuta', 'wuta', 'wutā', 'wutaa'),
(25, 'yaro', 'yaro', 'yārō', 'yaaroo'),
(26, 'ƴaƴa', 'yaya', 'ƴaƴā', 'yayaa'),
(27, 'zo', 'zo', 'zō', 'zoo');
INSERT INTO tbl_Extension VALUES
('gidaje', 'gida'), ('yara', 'yaro'), ('mata', 'mace'), ('littattafai', 'littafi'), ('karnuka', 'kare');
INSERT INTO tbl_Dict VALUES
('abinci', 'food', ''),
('ba', 'not; no', ''),
('ɓera', 'mouse', ''),
('birni', 'city; walled town', ''),
('ci', 'eat. See <a href="entry://abinci">abinci</a>', ''),
('ɗaki', 'room; hut', ''),
('gani', 'see', ''),
('gida', 'house; home. Plural: gidaje', ''),
('kare', 'dog. Plural: karnuka', ''),
('ƙasa', 'land; ground; country', ''),
('kasuwa', 'market', ''),
('littafi', 'book. Plural: littattafai', ''),
('mace', 'woman; wife. Plural: mata', ''),
('nama', 'meat', ''),
('rana', 'sun; day', ''),
('ruwa', 'water; rain. See <a href="entry://rana">rana</a>', ''),
('sani', 'know; knowledge', ''),
('sha', 'drink. See <a href="entry://ruwa">ruwa</a>', ''),
('suna', 'name', ''),
('ta''aziyya', 'condolence', ''),
('tafi', 'go; leave', ''),
('tsuntsu', 'bird', ''),
('uba', 'father', ''),
('uwa', 'mother', ''),
('wuta', 'fire', ''),
('yaro', 'boy; child. Plural: yara', ''),
('ƴaƴa', 'children; offspring', ''),
('zo', 'come', '');
