-- The tables that DictHelper reads; each dictionary's SQL fills them.
PRAGMA user_version = 1;
CREATE TABLE tbl_Word (ID INTEGER PRIMARY KEY, Word TEXT, WordOrder TEXT, Phonetic TEXT, PhoneticOrder TEXT);
CREATE TABLE tbl_Extension (Word TEXT, Extension TEXT);
CREATE TABLE tbl_Dict (Word TEXT, Desc TEXT, WordDisplay TEXT);
CREATE INDEX Word_Index ON tbl_Word (Word);
CREATE INDEX WordOrder_Index ON tbl_Word (WordOrder);
CREATE INDEX Dict_Word_Index ON tbl_Dict (Word);
