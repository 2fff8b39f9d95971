-- Prepackaged reader DB (placeholder data: plain text of our own, one distinct line per row).
-- Rebuild: rm -f src/main/assets/databases/duas.db && sqlite3 src/main/assets/databases/duas.db < src/main/sql/duas.sql
-- Rules: menu._id 1..12 and dua._id 1..331 without gaps, in rowid order;
-- every dua.whose is a real chapter; how_many_dua = real count; cats.subcat = 0-based menu positions;
-- url_mp3 matches https://duas.example/<folder>/dua<_id>.mp3, NULL for every dua of chapter 4.
PRAGMA user_version = 0;
BEGIN;
DROP TABLE IF EXISTS menu;
DROP TABLE IF EXISTS cats;
DROP TABLE IF EXISTS dua;
CREATE TABLE menu(_id INTEGER PRIMARY KEY, name TEXT NOT NULL, how_many_dua INTEGER);
CREATE TABLE cats(_id INTEGER PRIMARY KEY, name TEXT NOT NULL, subcat TEXT NOT NULL);
CREATE TABLE dua(_id INTEGER PRIMARY KEY, whose INTEGER, arab TEXT, transcript TEXT, translite TEXT, source TEXT NOT NULL, url_mp3 TEXT);

-- Chapters: name and the last dua id of each (chapter i holds ids last(i-1)+1 .. last(i)).
CREATE TEMP TABLE ch(_id INTEGER PRIMARY KEY, name TEXT, last INTEGER);
INSERT INTO ch VALUES
 (1,'Chapter 1: On waking',20),
 (2,'Chapter 2: On dressing',45),
 (3,'Chapter 3: On entering the home',75),
 (4,'Chapter 4: On leaving the home',93),
 (5,'Chapter 5: Before eating',128),
 (6,'Chapter 6: After eating',150),
 (7,'Chapter 7: On a journey',178),
 (8,'Chapter 8: In times of worry',218),
 (9,'Chapter 9: When visiting the sick',242),
 (10,'Chapter 10: Morning and evening',261),
 (11,'Chapter 11: Before sleep',291),
 (12,'Chapter 12: Asking forgiveness',331);

WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i+1 FROM n WHERE i < 331)
INSERT INTO dua(_id, whose, arab, transcript, translite, source, url_mp3)
SELECT i,
       (SELECT min(_id) FROM ch WHERE last >= i),
       CASE WHEN i % 40 = 0 THEN NULL ELSE 'Arabic text of dua ' || i END,
       CASE WHEN i % 45 = 0 THEN NULL ELSE 'Transcription of dua ' || i END,
       'Translation of dua ' || i,
       'Source ' || i,
       NULL
FROM n ORDER BY i;
UPDATE dua SET url_mp3 = 'https://duas.example/audio/dua' || _id || '.mp3' WHERE whose <> 4;

INSERT INTO menu(_id, name, how_many_dua)
SELECT _id, name, (SELECT count(*) FROM dua WHERE whose = ch._id) FROM ch ORDER BY _id;
DROP TABLE ch;

-- Categories: subcat = comma list (no spaces) of 0-based positions in menu row order (_id - 1).
INSERT INTO cats VALUES
 (1,'Daily routine','0,1,4,5'),
 (2,'Home and journey','2,3,6'),
 (3,'Hard times','7,8,11'),
 (4,'Morning and night','9,10');
COMMIT;
