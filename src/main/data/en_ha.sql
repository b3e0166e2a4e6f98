-- English -> Hausa. IDs in list order; WordOrder is the lower-case word with Const's normalisation.
PRAGMA user_version = 1;
CREATE TABLE tbl_Word (ID INTEGER PRIMARY KEY, Word TEXT, WordOrder TEXT, Phonetic TEXT, PhoneticOrder TEXT);
CREATE TABLE tbl_Extension (Word TEXT, Extension TEXT);
CREATE TABLE tbl_Dict (Word TEXT, Desc TEXT, WordDisplay TEXT);
CREATE INDEX Word_Index ON tbl_Word (Word);
CREATE INDEX WordOrder_Index ON tbl_Word (WordOrder);
CREATE INDEX Dict_Word_Index ON tbl_Dict (Word);
INSERT INTO tbl_Word VALUES
(0, 'and', 'and', 'ænd', ''),
(1, 'animal', 'animal', '', ''),
(2, 'bird', 'bird', 'bɜːd', ''),
(3, 'book', 'book', '', ''),
(4, 'café', 'cafe', 'ˈkæfeɪ', ''),
(5, 'child', 'child', 'tʃaɪld', ''),
(6, 'come', 'come', '', ''),
(7, 'day', 'day', '', ''),
(8, 'dog', 'dog', '', ''),
(9, 'drink', 'drink', '', ''),
(10, 'eat', 'eat', 'iːt', ''),
(11, 'father', 'father', '', ''),
(12, 'fire', 'fire', '', ''),
(13, 'go', 'go', 'ɡəʊ', ''),
(14, 'good', 'good', '', ''),
(15, 'house', 'house', 'haʊs', ''),
(16, 'know', 'know', '', ''),
(17, 'market', 'market', '', ''),
(18, 'meat', 'meat', '', ''),
(19, 'mother', 'mother', '', ''),
(20, 'mouse', 'mouse', '', ''),
(21, 'name', 'name', '', ''),
(22, 'rain', 'rain', '', ''),
(23, 'see', 'see', '', ''),
(24, 'sun', 'sun', '', ''),
(25, 'water', 'water', 'ˈwɔːtə', ''),
(26, 'woman', 'woman', '', '');
INSERT INTO tbl_Extension VALUES
('went', 'go'), ('gone', 'go'), ('ate', 'eat'), ('children', 'child'), ('houses', 'house'), ('women', 'woman');
INSERT INTO tbl_Dict VALUES
('and', 'da', ''),
('animal', 'dabba', ''),
('bird', 'tsuntsu', ''),
('book', 'littafi', ''),
('café', 'gidan shan shayi', ''),
('child', 'yaro; ɗa. Jam''i: yara', ''),
('come', 'zo. Kishiya: <a href="entry://go">go</a>', ''),
('day', 'rana; yini', ''),
('dog', 'kare', ''),
('drink', 'sha', ''),
('eat', 'ci', ''),
('father', 'uba', ''),
('fire', 'wuta', ''),
('go', 'tafi; je. Kishiya: <a href="entry://come">come</a>', ''),
('good', 'mai kyau; nagari', ''),
('house', 'gida', ''),
('know', 'sani', ''),
('market', 'kasuwa', ''),
('meat', 'nama', ''),
('mother', 'uwa', ''),
('mouse', 'ɓera', ''),
('name', 'suna', ''),
('rain', 'ruwan sama. Duba <a href="entry://water">water</a>', ''),
('see', 'gani', ''),
('sun', 'rana', ''),
('water', 'ruwa', ''),
('woman', 'mace', '');
