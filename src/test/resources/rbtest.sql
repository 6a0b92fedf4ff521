-- The test database that the datasource tests point a database datasource at.
CREATE TABLE customers (id serial PRIMARY KEY, name varchar(80) NOT NULL, email varchar(120), balance numeric(10,2), photo bytea);
CREATE UNIQUE INDEX customers_email_idx ON customers (email);
CREATE INDEX customers_name_idx ON customers (name);
CREATE TABLE events (happened timestamp, kind varchar(20), detail text);
INSERT INTO customers (name, email, balance) VALUES ('Ann', 'ann@example.org', 10.50);
